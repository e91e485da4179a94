/*
 * Resolves a single file or folder under the app's internal files directory, then reads or writes
 * it as JSON text or a PNG bitmap, or deletes it. Calls are chained on one instance. folder() and
 * file() come first, and both resolve against the folder chosen so far, which defaults to
 * getFilesDir(). Every read, write, existence check and delete then acts on that stored target.
 * Exceptions are printed and swallowed, so a failed read returns null and a failed write leaves
 * the file unchanged or partly written.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    /**
     * folder stays null until folder() is called, and file stays null until a file() overload sets
     * it. Every operation except delete() needs file to be set.
     */
    private File folder = null, file;
    private Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    public static FileUtil with(Context context) {
        return new FileUtil(context);
    }

    /**
     * Successive calls nest, so folder("a").folder("b") gives filesDir/a/b. mkdir creates only one
     * level, so a path naming several missing levels is not created.
     */
    public FileUtil folder(String path) {
        File parent = folder == null ? context.getFilesDir() : folder;
        folder = new File(parent, path);
        if (!folder.exists())
            folder.mkdir();

        return this;
    }

    /**
     * Call folder() before this, because the parent folder is captured now. A later folder() call
     * does not move this file.
     */
    public FileUtil file(String fileName) {
        File parent = folder == null ? context.getFilesDir() : folder;
        file = new File(parent, fileName);
        return this;
    }

    public FileUtil file(File file) {
        this.file = file;
        return this;
    }

    // ------------------------------------ JSON ------------------------------------

    public void writeJsonObject(JSONObject jsonObject) {
        writeString(jsonObject.toString());
    }

    public void writeJsonArray(JSONArray jsonArray) {
        writeString(jsonArray.toString());
    }

    /**
     * Returns null when the file is missing, cannot be read, or does not hold a JSON object.
     */
    public JSONObject readJsonObject() {
        try {
            return new JSONObject(readString());
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public JSONArray readJsonArray() {
        try {
            return new JSONArray(readString());
        }catch (JSONException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public boolean isExist() {
        return file.exists();
    }


    // ------------------------------------ READ / WRITE ------------------------------------

    private void writeString(String result) {
        try {

            try (OutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(result.getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line gets a trailing newline, so a file holding "{}" reads back as "{}\n", and JSON
     * parsing ignores that whitespace. Throws FileNotFoundException when the file does not exist.
     */
    private String readString() throws IOException{
        StringBuilder total = new StringBuilder();
        BufferedReader r = new BufferedReader(new FileReader(file));
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        r.close();
        return total.toString();

    }

    public void writeBitmap(Bitmap image) {
        OutputStream outputStream = null;
        try {

            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public Bitmap readBitmap() {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, so the caller gets null both
            // then and when the file cannot be opened.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public File getFile() {
        return file;
    }

    // ------------------------------------ DELETE ------------------------------------

    private void delete(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                delete(child);

        }
        file.delete();
    }

    /**
     * A chosen file takes precedence; the folder is removed only when no file was set.
     */
    public void delete() {
        if (file != null)
            delete(file);
        else if (folder != context.getFilesDir())
            delete(folder);
    }
}
