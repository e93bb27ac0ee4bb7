/*
 * Holds one record of the points table. Fields start as empty strings and zeros until a reader
 * overwrites them, possibly with nulls. Parcelling wraps Java serialization of the whole object,
 * and clone returns a shallow copy.
 */
package com.soltato.seville.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Point implements Parcelable, Serializable, Cloneable {

    public int id;
    /**
     * Package-private; PointDaoImpl fills it from the cat_id column.
     */
    Integer mapId;
    public String name;
    public String icon;
    public double lat, lng;
    public Integer uid;
    public String lang;
    public Integer rating;
    public String desc;
    public String descu;
    public Integer fav;
    public String owner;
    public String pic_a;

    public boolean isFavorite = false;
    public int tid = 0;

    public Point() {
        name = "";
        icon = "";
        uid = 0;
        lang = "";
        rating = 0;
        desc = "";
        descu = "";
        owner = "";
        pic_a = "";
    }

    @Override
    public Point clone() {
        try {
            // Point implements Cloneable, so Object.clone copies each field shallowly and the
            // catch is not reached.
            return (Point) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the entire object through Java serialization; CREATOR reverses this with
        // readSerializable.
        parcel.writeSerializable(this);
    }

    public static final Creator<Point> CREATOR = new Creator() {
        public Object createFromParcel(Parcel parcel) {
            return (Point) parcel.readSerializable();
        }

        public Object[] newArray(int size) {
            return new Point[size];
        }
    };
}
