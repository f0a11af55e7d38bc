/*
 * Keeps saved stories and notices in two in-memory maps keyed by id, held by one lazily created
 * shared instance, and saves each map with Java serialization to its own file. Construction loads
 * both files from the app's package folder on external storage, or from app-private files when
 * external storage is not readable. loadOld then merges in files left at the external storage root
 * and deletes them, and the merged maps are written back. Save and delete calls change a map on
 * the calling thread and pass the whole map to a SaveInBackGround task. That task writes the map
 * on a worker thread and then reports done to an optional listener.
 */
package offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import dialogs.MsgDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import my_interface.TaskListener;

import org.json.JSONArray;

import utils.Utils;

public class OfflineData
{

    /**
     * Used for dialogs, for the package name in file paths and for app-private files; it is the
     * context passed to the first getInstance call.
     */
    private final Context context;
    /**
     * Null until the first getInstance call and again after dispose, so the next getInstance after
     * dispose reloads both files.
     */
    public static OfflineData instance;
    private final String FILE_NAME = ".STORES";
    private final String FILE_NAME_NOTICE = ".NOTICE";
    /**
     * Never null once load has run. Each save task receives this same map object, so the map is
     * written as it stands when the worker thread runs.
     */
    public HashMap<String, OfflineStory> offlineStores;
    public HashMap<String, OfflineNotice> offlineNotice;

    private OfflineData(Context con)
    {
        context = con;
        load(con);
    }

    /**
     * Builds the instance on first use; later calls return the same object and ignore their
     * context argument.
     */
    public static OfflineData getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new OfflineData(context);
        }

        return instance;

    }

    /**
     * Rewrites the whole notice file in the background with no listener; an id that is not present
     * still triggers the rewrite.
     */
    public void deleteNotice(String id){
        offlineNotice.remove(id);
        new SaveInBackGround(FILE_NAME_NOTICE, offlineNotice, null, null).execute();
    }
    /**
     * Same as deleteNotice, for the stories map and its file.
     */
    public void deleteStory(String id){
        offlineStores.remove(id);
        new SaveInBackGround(FILE_NAME, offlineStores, null, null).execute();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Only clears the shared reference; anyone still holding this object keeps its maps, and the
     * next getInstance reloads from disk.
     */
    public void dispose(){
        instance = null;
    }

    /**
     * Deserialization refuses any class not named below and throws InvalidClassException before
     * that class is resolved. A stored HashMap of OfflineStory values, for example, resolves
     * HashMap, String and OfflineStory and passes. A field type added to either record class must
     * also be listed here, or reading saved files fails.
     */
    private static ObjectInputStream openObjectStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(HashMap.class.getName())
                        && !name.equals(ArrayList.class.getName())
                        && !name.equals(String.class.getName())
                        && !name.equals(JSONArray.class.getName())
                        && !name.equals(OfflineStory.class.getName())
                        && !name.equals(OfflineNotice.class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in offline data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Reads the stories file, then the notices file. Each flag becomes true only when its read
     * finished without an exception, so a file that failed to read is not overwritten with an
     * empty map below.
     */
    @SuppressWarnings("unchecked")
    public void load(Context con){
        boolean storiesRead = false, noticesRead = false;
        try {
            FileInputStream inputStream = null;
            // The folder is created even when the app-private fallback is used.
            String filePath = Environment.getExternalStorageDirectory()+"/Android/data/"+con.getPackageName();


            File file1=new File(filePath);

            file1.mkdirs();

            try {
            // If external storage is readable but the file is absent, inputStream stays null, the
            // map falls back to empty and storiesRead still becomes true.
            if (isExternalStorageReadable()) {

                File file = new File(file1, FILE_NAME);

                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            } else {
                // Throws if the internal file does not exist; the catch below then leaves the
                // stories map to fall back to empty.
                inputStream = con.openFileInput(FILE_NAME);
            }
            if (inputStream != null) {
                ObjectInputStream ois = openObjectStream(inputStream);
                Object obj = ois.readObject();
                ois.close();
                // Content other than a HashMap is ignored. The cast is unchecked, so value types
                // are limited only by the class filter.
                if (obj != null && obj instanceof HashMap) {
                    offlineStores = (HashMap<String, OfflineStory>) obj;
                }
            }
            storiesRead = true;
            }catch (Exception e){e.printStackTrace();}

            // The notices read runs in the outer try, so an exception here jumps to the outer
            // catch with noticesRead still false; stories already read are kept.
            inputStream = null;
            if (isExternalStorageReadable()) {

                File file = new File(file1, FILE_NAME_NOTICE);

                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            } else {
                inputStream = con.openFileInput(FILE_NAME_NOTICE);
            }

            if (inputStream != null) {
                ObjectInputStream ois = openObjectStream(inputStream);
                Object obj = ois.readObject();
                ois.close();
                inputStream.close();

                if (obj != null && obj instanceof HashMap) {
                    offlineNotice = (HashMap<String, OfflineNotice>) obj;
                }
            }
            noticesRead = true;
        }catch (Exception e){e.printStackTrace();}

        // Whatever failed above, both maps are non-null from here on.
        if(offlineStores == null)
            offlineStores = new HashMap<>();
        if(offlineNotice == null)
            offlineNotice = new HashMap<>();
        // putAll overwrites, so when an id appears both in the package folder and at the storage
        // root, the entry from the root file wins.
        boolean isChange  = loadOld(con);

        // Both maps were created just above, so loadOld always returns true; a file that could
        // not be read is rewritten only when its map holds entries.
        if(isChange){
            // For example, if reading the notice file threw and no old notices were merged,
            // noticesRead is false and the map is empty, so that file is left as it is.
            if(storiesRead || !offlineStores.isEmpty())
                new SaveInBackGround(FILE_NAME, offlineStores, null, null).execute();
            if(noticesRead || !offlineNotice.isEmpty())
                new SaveInBackGround(FILE_NAME_NOTICE, offlineNotice, null, null).execute();
        }

    }

    /**
     * Reads the stories and notices files at the external storage root, adds their entries to the
     * current maps and deletes each file after reading it. The maps must already be non-null, as
     * load ensures. When external storage is not readable, it reads the app-private files with the
     * same names instead and deletes nothing, because file stays null.
     */
    public boolean loadOld(Context con){
        try {
            FileInputStream inputStream = null;
            File file = null;
            if (isExternalStorageReadable()) {

                file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);

                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            } else {
                inputStream = con.openFileInput(FILE_NAME);
            }
            if (inputStream != null) {
                ObjectInputStream ois = openObjectStream(inputStream);
                Object obj = ois.readObject();
                ois.close();
                if (obj != null && obj instanceof HashMap) {
                    HashMap<String, OfflineStory> offlineStoresTemp = (HashMap<String, OfflineStory>) obj;
                    offlineStores.putAll(offlineStoresTemp);
                }
            }

            // Runs even when the file held no HashMap; an exception above skips the delete and
            // leaves the file for the next load.
            if(file != null)
                file.delete();

            if (isExternalStorageReadable()) {

                file = new File(Environment.getExternalStorageDirectory(), FILE_NAME_NOTICE);

                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            } else {
                inputStream = con.openFileInput(FILE_NAME_NOTICE);
            }

            if (inputStream != null) {
                ObjectInputStream ois = openObjectStream(inputStream);
                Object obj = ois.readObject();
                ois.close();
                inputStream.close();

                if (obj != null && obj instanceof HashMap) {
                    HashMap<String, OfflineNotice> offlineNoticeTemp = (HashMap<String, OfflineNotice>) obj;
                    offlineNotice.putAll(offlineNoticeTemp);
                }
            }

            if(file != null)
                file.delete();
        }catch (Exception e){e.printStackTrace();}

       return offlineNotice != null || offlineStores != null;
    }

    /**
     * Adds a story unless its id is already saved, shows a progress dialog and rewrites the whole
     * stories file. The dialog is dismissed and a confirmation is shown only from done, which runs
     * on the main thread after the write. Android requires the dialogs to be shown from the UI
     * thread.
     */
    public void saveStory(final String id, final String storyTitle, final String photo_credit, final String postedOn, final String desc, Bitmap bitmap, String storyUrl){

        try {
            if (offlineStores.containsKey(id))
            {
                new MsgDialog(context,"Story already saved in SAVED DATA on the navigation panel which you can open by tapping the Spidey icon on top left.").show();
            }
            else {

                OfflineStory offlineStory = new OfflineStory(context, id, storyTitle, photo_credit, postedOn, desc, bitmap, storyUrl);
                // The entry is in memory before the write begins. commit only logs IOExceptions,
                // so done still runs and the story stays listed even if the file was not written.
                offlineStores.put(id, offlineStory);

                final ProgressDialog progressBar = ProgressDialog.show(context, "", "Please wait...");

                new SaveInBackGround(FILE_NAME, offlineStores, null, new TaskListener() {
                    @Override
                    public void fail(String msg) {

                    }

                    @Override
                    public void done(String... msg) {
                        progressBar.dismiss();
                        new MsgDialog(context,"Story saved successfully in SAVED DATA on the navigation panel which you can open by tapping the Spidey icon on top left.").show();
                    }
                }).execute();
            }
        }catch (Exception e){
            // Any exception while building the story or showing dialogs becomes a toast; a null
            // message shows as the text null.
            Utils.showToast(context, "" + e.getMessage());
        }
    }


    /**
     * Follows the saveStory flow, except that the save task receives the notice and waits for its
     * images to be fetched before writing.
     */
    public void saveNotice(final String id, final String storyTitle, final String postedOn, final String postedBy, final String desc, Bitmap bitmap, JSONArray  images, String  genre, String  status){


        try {

            if (offlineNotice.containsKey(id))
            {
                new MsgDialog(context,"Notice already saved in SAVED DATA on the navigation panel which you can open by tapping the Spidey icon on top left.").show();
            }
            else {

                final OfflineNotice notice = new OfflineNotice(id, storyTitle, postedOn, postedBy, desc, bitmap, images, genre, status);
                offlineNotice.put(id, notice);
                final ProgressDialog progressBar = ProgressDialog.show(context, "", "Please wait...");

                // The image downloads start one second later on this thread's looper. By then the
                // save task is already running and keeps polling isAllImagesLoaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notice.loadImages();
                    }
                }, 1000);

                new SaveInBackGround(FILE_NAME_NOTICE, offlineNotice, notice, new TaskListener() {
                    @Override
                    public void fail(String msg) {

                    }

                    @Override
                    public void done(String... msg) {
                        progressBar.dismiss();
                        new MsgDialog(context,"Notice saved successfully in SAVED DATA on the navigation panel which you can open by tapping the Spidey icon on top left.").show();
                    }
                }).execute();
            }
        }
        catch (Exception e){
            Utils.showToast(context, "" + e.getMessage());
        }
    }

    /**
     * Writes one serialized object to a named file on AsyncTask's worker thread, then calls the
     * listener's done on the main thread; fail is never called.
     */
    class SaveInBackGround extends AsyncTask {

        private TaskListener taskListener;
        private String fileName;
        private Object object;
        private OfflineNotice notice;

        private SaveInBackGround(String fileName, Object object, OfflineNotice notice, TaskListener taskListener)
        {
            this.taskListener = taskListener;
            this.fileName = fileName;
            this.object = object;
            this.notice = notice;
        }

        /**
         * With a notice, the worker thread spins until every image URL has an entry, including
         * failed downloads stored as null. A notice with no image URLs passes at once.
         */
        protected Void saveData(Object... params) {

            if(notice != null) {
                // wait until every notice image has been fetched before writing
                while (!notice.isAllImagesLoaded()) ;
                commit(object, fileName);
            }else {
                commit(object, fileName);
            }

            return null;
        }


        /**
         * Writes to the package folder on external storage when it is writable, creating the
         * folder if needed, and otherwise to an app-private file. If the folder cannot be made,
         * nothing is written and no error is raised. Each call replaces the whole file.
         */
        private void commit(Object obj, String fileName){
            try {
                FileOutputStream fos = null;
                if(isExternalStorageWritable()) {
                    String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName();
                    File dir = new File(path);
                    if (dir.exists() || dir.mkdirs()) {
                        File file = new File(dir, fileName);
                        fos = new FileOutputStream(file);
                    }
                }else {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }

                if(fos != null) {
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    outputStream.writeObject(obj);
                    outputStream.close();
                    fos.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void commitOld(Object obj, String fileName){
            try {
                FileOutputStream fos;
                if(isExternalStorageWritable())
                {
                    File file = new File(Environment.getExternalStorageDirectory(), fileName);
                    fos = new FileOutputStream(file);
                }
                else
                {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }

                ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                outputStream.writeObject(obj);
                outputStream.close();
                fos.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reached from onPostExecute on the main thread; result is always null.
         */
        protected void onDataSaved(Void result) {
            if(taskListener != null)
                taskListener.done();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveData(params);
        }

        @Override
        protected void onPostExecute(Object result){
            onDataSaved((Void) result);
        }
    }
}
