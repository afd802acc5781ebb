/*
 * Icon placement data for a Content item, with a hand-written serialized form. The bitmap field is
 * never written, so after deserialization it is null.
 */
package eu.ixmevik.delfi.model;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Icon_v2 implements Serializable {
    public String position;
    public String icon;
    public String image;
    public int width;
    public int height;
    public int fit_to_container_width = 0;
    public int fit_to_container_height = 0;
    public int margin = 0;

    public Bitmap bitmap;

    /**
     * Writes three strings, then fit width, fit height, margin, width and height. readObject reads
     * in exactly this order, so adding or reordering a field needs the same change in both
     * methods, and it breaks data that was serialized earlier.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(position);
        out.writeObject(icon);
        out.writeObject(image);
        out.writeInt(fit_to_container_width);
        out.writeInt(fit_to_container_height);
        out.writeInt(margin);
        out.writeInt(width);
        out.writeInt(height);

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        position = (String) in.readObject();
        icon = (String) in.readObject();
        image = (String) in.readObject();
        fit_to_container_width = in.readInt();
        fit_to_container_height = in.readInt();
        margin = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

}
