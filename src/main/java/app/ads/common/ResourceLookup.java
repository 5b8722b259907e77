/*
 * Looks up string resources by name within the package that defines a library string resource, and
 * returns null when no such name exists.
 */
package app.ads.common;

import android.content.Context;
import android.content.res.Resources;

import resources.LibraryStrings;

public class ResourceLookup {
   private final Resources resources;
   private final String packageName;

   public ResourceLookup(Context context) {
      Preconditions.checkNotNull(context);
      resources = context.getResources();
      packageName = resources.getResourcePackageName(LibraryStrings.reference);
   }

   public String getStringByName(String name) {
      int identifier = resources.getIdentifier(name, "string", packageName);
      // Resources.getIdentifier yields 0 for an unknown name, which maps to null.
      if (identifier == 0) {
         return null;
      } else {
         return resources.getString(identifier);
      }
   }
}
