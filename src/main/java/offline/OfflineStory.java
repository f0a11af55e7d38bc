/*
 * Serializable record of one saved story; the image is kept as a Base64 string so it can be
 * serialized, and getImg decodes it with a Context.
 */
package offline;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public class OfflineStory implements Serializable{

    /**
     * Same fixed value as OfflineNotice, so saved files stay readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 46543445L;

    String id;
    String postedOn;
    String storyTitle;
    String storyUrl;
    String desc;
    String img;
    private final String photoCredit;

    public OfflineStory(Context context, String id, String storyTitle, String photoCredit, String postedOn, String desc, Bitmap img, String storyUrl)
    {
        this.id = id;
        this.storyUrl = storyUrl;
        this.storyTitle = storyTitle;
        this.photoCredit = photoCredit;
        this.postedOn = postedOn;
        this.desc = desc;
        // Encodes with no null check, unlike the icon in OfflineNotice.
        this.img = ImageBase64.encodeTobase64(img);
    }

    public String getId()
    {
        return id;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public Bitmap getImg(Context context) {
        return ImageBase64.decodeBase64(img, context);
    }

    public String getDesc() {
        return desc;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public String getStoryTitle(){return storyTitle;}

    public String getPhotoCredit(){return photoCredit;}

}
