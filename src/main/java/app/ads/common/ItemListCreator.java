/*
 * Rebuilds an ItemList from a parcel by scanning field headers up to the object's end position. It
 * takes field 1 as the count and field 2 as a list built with CertItem.CREATOR.
 */
package app.ads.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.ParcelReader;

public final class ItemListCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.readObjectHeader(parcel);
      int count = 0;
      ArrayList items = null;

      while(parcel.dataPosition() < end) {
         int header = ParcelReader.readFieldHeader(parcel);
         switch(ParcelReader.getFieldId(header)) {
         case 1:
            count = ParcelReader.readInt(parcel, header);
            break;
         case 2:
            items = ParcelReader.createTypedList(parcel, header, CertItem.CREATOR);
            break;
         default:
            // Unknown ids are skipped rather than failing; missing fields leave count at 0 and
            // items null.
            ParcelReader.skipField(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new ItemList(count, items);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ItemList[size];
   }
}
