/*
 * Moves a PictureHolder's pictures between the model, the database through PictureDao, the backup
 * exporters and a picture grid widget. On export, the names of pictures that have a non-empty name
 * are joined with "|" into one "pictures" attribute. On import, that string is split again and
 * each name becomes a vehicle picture added to a car. StringTokenizer skips empty tokens, so
 * consecutive separators produce no empty names.
 */
package com.valbeno.android.utils;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.PictureDao;
import com.valbeno.android.mycar.io.AbstractMemoryDatabaseExporter;
import com.valbeno.android.mycar.io.AbstractSDCardDatabaseExporter;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.PictureHolder;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.view.PictureGridView;

import java.util.List;
import java.util.StringTokenizer;

public class PictureHelper {

    private static final String PICTURES = "pictures";
    private static final String SEPARATOR = "|";

    /** Stores the pictures of a holder just inserted (its id is set). */
    public static void createPictures(PictureHolder holder, MyCarDbAdapter dbAdapter) {
        // The picture type and the target id both come from the holder, so the rows are stored
        // against that holder.
        PictureDao.persistPictures(dbAdapter, holder.getPictureTypeE(), holder.getId(), holder.getPictures());
    }

    /**
     * Adds the loaded pictures through addPicture without clearing the holder first. A null result
     * from the DAO adds nothing.
     */
    public static void loadPictures(PictureHolder holder, MyCarDbAdapter dbAdapter, PictureTypeE type) {
        List<Picture> pictures = PictureDao.getPicturesByTarget(dbAdapter, type, holder.getId());
        if (pictures != null) {
            for (Picture picture : pictures) {
                holder.addPicture(picture);
            }
        }
    }

    /**
     * Puts the separator before every name except the first. For example, the names "a", "" and
     * "b" give "a|b". A null picture list gives the empty string.
     */
    private static String getPicturesList(PictureHolder holder) {
        StringBuilder sb = new StringBuilder();
        if (holder.getPictures() != null) {
            for (Picture picture : holder.getPictures()) {
                if (StringUtils.isNotEmpty(picture.getName())) {
                    sb.append(sb.length() > 0 ? SEPARATOR : StringUtils.EMPTY).append(picture.getName());
                }
            }
        }
        return sb.toString();
    }

    /** Appends the "pictures" attribute: the picture names joined by "|". */
    public static void exportPicturesList(AbstractMemoryDatabaseExporter exporter, StringBuilder sb, PictureHolder holder) {
        exporter.appendAttribute(sb, PICTURES, getPicturesList(holder), true);
    }

    /**
     * Same as the overload for the memory exporter, for the SD-card exporter; both write the same
     * attribute.
     */
    public static void exportPicturesList(AbstractSDCardDatabaseExporter exporter, StringBuilder sb, PictureHolder holder) {
        exporter.appendAttribute(sb, PICTURES, getPicturesList(holder), true);
    }

    /** Adds a vehicle picture to the car for each "|" separated name. */
    public static void importPicturesList(String value, CarVO car) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        StringTokenizer st = new StringTokenizer(value, SEPARATOR);
        while (st.hasMoreTokens()) {
            PictureImpl picture = new PictureImpl();
            // Every imported picture is typed VEHICLE, because the import target is always a car.
            picture.setTargetType(PictureTypeE.VEHICLE);
            picture.setName(st.nextToken());
            car.addPicture(picture);
        }
    }

    /**
     * The grid writes its current state into the holder's picture list through its own widgetToVo.
     */
    public static void widgetToVo(PictureHolder holder, PictureGridView gridView) {
        gridView.widgetToVo(holder.getPictures());
    }
}
