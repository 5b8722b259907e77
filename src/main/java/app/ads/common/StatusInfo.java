/*
 * Parcelable value holding a version, two flags and two integer settings, written as a
 * header-wrapped record with field ids 1 to 5; StatusInfoCreator is its CREATOR.
 */
package app.ads.common;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public class StatusInfo extends BaseSafeParcelable {

   public static final Parcelable.Creator<StatusInfo> CREATOR = new StatusInfoCreator();
   private final int priority;
   private final int level;
   private final boolean enabled;
   private final boolean active;
   private final int version;

   /**
    * The argument order (version, enabled, active, priority, level) differs from the field
    * declaration order but matches parcel field ids 1 to 5.
    */
   public StatusInfo(int version, boolean enabled, boolean active, int priority, int level) {
      this.version = version;
      this.enabled = enabled;
      this.active = active;
      this.priority = priority;
      this.level = level;
   }

   public int getPriority() {
      return priority;
   }

   public int getLevel() {
      return level;
   }

   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int header = ParcelWriter.beginHeader(dest);
      // These ids must stay in step with whatever reads them back; reusing or renumbering an id
      // would misplace values from existing parcels.
      ParcelWriter.writeInt(dest, 1, this.getVersion());
      ParcelWriter.writeBoolean(dest, 2, this.isEnabled());
      ParcelWriter.writeBoolean(dest, 3, this.isActive());
      ParcelWriter.writeInt(dest, 4, this.getPriority());
      ParcelWriter.writeInt(dest, 5, this.getLevel());
      ParcelWriter.finishHeader(dest, header);
   }

   public boolean isActive() {
      return active;
   }

   public int getVersion() {
      return version;
   }
}
