/*
 * Serializable record of one saved notice, with text fields and images kept as Base64 strings so
 * the whole object can be written inside the offline notice map. The constructor that takes a
 * JSONArray keeps the array text and a list of its distinct image URLs. loadImages then downloads
 * each URL and stores the encoded result in bitmaps keyed by URL, and isAllImagesLoaded reports
 * when every URL has an entry. Bitmaps are decoded again only by the getters that take a Context.
 */
package offline;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class OfflineNotice implements Serializable{

    /**
     * A fixed value lets files written earlier deserialize after compatible changes to this class;
     * OfflineStory uses the same number.
     */
    private static final long serialVersionUID = 46543445L;
    private String id;
    private String storyTitle;
    private String postedOn;
    private String postedBy;
    private String desc;
    private String icon;
    private String img;
    // Kept as the array's JSON text: a JSONArray is not Serializable.
    private String images1;
    private ArrayList<String> images;
    private HashMap<String, String> bitmaps;
    private String  genre;
    private String  status;
    private boolean isNew;

    /**
     * Leaves images, bitmaps and images1 null and isNew false. isAllImagesLoaded reads bitmaps and
     * images, so it must not be called on a notice built this way.
     */
    public OfflineNotice(String id, String storyTitle, String postedOn, String postedBy, String desc, Bitmap icon, Bitmap img, String genre, String status){
        this.id = id;
        this.postedBy = postedBy;
        this.storyTitle = storyTitle;
        this.postedOn = postedOn;
        this.desc = desc;
        this.icon = icon == null ? null : ImageBase64.encodeTobase64(icon);
        this.img = img == null ? null : ImageBase64.encodeTobase64(img);
        this.genre = genre;
        this.status = status;
    }

    public OfflineNotice(String id, String storyTitle, String postedOn, String postedBy, String desc, Bitmap icon, JSONArray images, String genre, String status){
        this.id = id;
        this.postedBy = postedBy;
        this.storyTitle = storyTitle;
        this.postedOn = postedOn;
        this.desc = desc;
        this.icon = icon == null ? null : ImageBase64.encodeTobase64(icon);
        // images must not be null. images1 keeps the full array text, including duplicates that
        // the loop below drops.
        this.images1 = images.toString();
        try {

            this.images = new ArrayList<>();
            bitmaps = new HashMap<>();

            for (int i = 0; i < images.length(); i++) {

                String imgUrl = images.get(i).toString();
                // With URLs [a, b, a], images becomes [a, b], so two downloads are needed for
                // isAllImagesLoaded to return true.
                if (!this.images.contains(imgUrl))
                    this.images.add(imgUrl);
            }
        }catch (JSONException e){e.printStackTrace();}
        this.genre = genre;
        this.status = status;
        this.isNew = true;
    }

    public String getId()
    {
        return id;
    }

    public JSONArray getImages1() {
        try {
            return images1 == null ? null : new JSONArray(images1);
        } catch (JSONException e) {
            return null;
        }
    }

    public Bitmap getIcon(Context context) {
        return icon == null ? null : ImageBase64.decodeBase64(icon, context);
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle(){return storyTitle;}

    public String getPostedOn() {
        return postedOn;
    }

    public Bitmap getImg(Context context) {
        return img == null ? null : ImageBase64.decodeBase64(img, context);
    }

    public String getGenre() {
        return genre;
    }

    public String getStatus() {
        return status;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public boolean isNew(){
        return isNew;
    }

    public HashMap<String, String> getBitmaps() {
        return bitmaps;
    }

    public Bitmap getThumbBitmap(Context context){

        String imgIcon = null;
        Bitmap bm = null;

        // The first URL's entry serves as the thumbnail; the result is null while that image is
        // still loading or if its download failed.
        if(bitmaps != null && bitmaps.size() != 0) {

            imgIcon = bitmaps.get(images.get(0));

            if(imgIcon == null)
                bm = null;
            else
                bm = ImageBase64.decodeBase64(imgIcon, context);

        }
        return bm;

    }

    public synchronized boolean isAllImagesLoaded(){

        // Counts entries, not successes: a failed download stores null but still counts. For
        // images [a, b], the result turns true once both callbacks have stored a key.
        if(bitmaps.size() == images.size() || images.size() == 0)
            return true;
        else
            return false;

    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * The downloads are asynchronous and fill bitmaps from the callbacks, which the save task
     * polls from another thread; both hold this notice's lock, so the poll sees each new entry.
     */
    public void loadImages() {

        for(int i = 0; i< images.size(); i++){
            final String url = images.get(i);

            // Each request is limited to 1024 by 1024 pixels.
            AppController.getInstance().getImageLoader().get(images.get(i), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    synchronized (OfflineNotice.this) {
                        bitmaps.put(url, null);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // In Volley, an immediate response with no bitmap means the image was not in
                    // the cache; the loader calls again when the download ends. Returning here
                    // keeps that URL from counting as loaded too early.
                    if (bitmap == null && isImmediate)
                        return;
                    synchronized (OfflineNotice.this) {
                        bitmaps.put(response.getRequestUrl(), bitmap == null ? null : ImageBase64.encodeTobase64(bitmap));
                    }
                }

            },1024, 1024);

        }

    }
}
