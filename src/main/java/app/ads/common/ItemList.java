/*
 * Parcelable holder of a count and a list of CertItem entries. writeToParcel stores count as field
 * 1 and the list as field 2 inside a size header, and ItemListCreator reads them back by those
 * ids.
 */
package app.ads.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public class ItemList extends BaseSafeParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new ItemListCreator();
    private final int count;
    private List items;

    public ItemList(int count, List items) {
        this.count = count;
        this.items = items;
    }

    public final int getCount() {
        return this.count;
    }

    public final List getItems() {
        return this.items;
    }

    public final void addItem(CertItem item) {
        // Starts a new ArrayList when the list is null, for example after unparcelling an ItemList
        // whose field 2 was absent.
        if(this.items == null) {
            this.items = new ArrayList();
        }

        this.items.add(item);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeInt(dest, 1, this.count);
        ParcelWriter.writeTypedList(dest, 2, this.items, false);
        ParcelWriter.finishHeader(dest, header);
    }

}
