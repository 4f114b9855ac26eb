/*
 * Carries an id, a display name and a selection flag, and can travel in a Bundle as a Parcelable.
 * CREATOR rebuilds an item through the protected Parcel constructor; the public constructor leaves
 * selected false.
 */
package at.renvevik.ui.calendar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class (communication group) offered in the class pickers. Two items are equal when their ids
 * are equal, whatever their selected state.
 */
public class AffectedClassItem implements Parcelable {
    private long id;
    private String name;
    private boolean selected;

    public static final Creator<AffectedClassItem> CREATOR = new Creator<AffectedClassItem>() {
        @Override
        public AffectedClassItem createFromParcel(Parcel in) {
            return new AffectedClassItem(in);
        }

        @Override
        public AffectedClassItem[] newArray(int size) {
            return new AffectedClassItem[size];
        }
    };

    public AffectedClassItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: long id, string name, then one byte
     * for selected, where any non-zero byte means true.
     */
    protected AffectedClassItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AffectedClassItem)) return false;
        // Because name and selected are ignored, an item can be found in a list by id even after
        // its selection changed. hashCode uses only the id too, so equal items share a hash.
        return id == ((AffectedClassItem) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
