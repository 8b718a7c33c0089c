/*
 * Stores app settings in the private SharedPreferences file "userdata" through typed save and load
 * helpers, and every save commits at once. One instance is shared, created on first use with
 * double-checked locking on the volatile field. On creation it also syncs a DES-encrypted,
 * Java-serialized copy of the preferences in user.dat. When the preferences are empty it restores
 * String, Integer and Boolean values from that file; otherwise it overwrites the file with the
 * current values. Missing keys load as fixed defaults: "none" or "" for strings, 0 for numbers,
 * and null for JSON that doesn't parse.
 */
package cn.taldabex.music.ui.old.framework.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSave {
    SharedPreferences r_userdata;
    SharedPreferences.Editor e_userdata;
    private static volatile DataSave instance = null;

    public static DataSave getDataSave() {
        if (instance == null) {
            synchronized (DataSave.class) {
                if (instance == null) {
                    instance = new DataSave();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private DataSave() {
        super();
        Context context = MusicApplication.INSTANCE.getApplicationContext();
        e_userdata = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
        r_userdata = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);

        // Empty preferences mean new or cleared app data, which is the case where the backup file
        // is read back.
        Map<String, ?> values = r_userdata.getAll();
        if (values == null || values.size() == 0) {
            Map<String, Object> map = (Map<String, Object>) readObjectFromFile(context);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Values are matched by the text of their class, for example "class
                    // java.lang.String". Entries of any other type, such as the Long written by
                    // saveLong, are skipped during the restore.
                    String type = entry.getValue().getClass().toString();
                    if (type.equals("class java.lang.String")) {
                        e_userdata.putString(entry.getKey(), (String) entry.getValue());
                    } else if (type.equals("class java.lang.Integer")) {
                        e_userdata.putInt(entry.getKey(), Integer.parseInt(entry.getValue().toString()));
                    } else if (type.equals("class java.lang.Boolean")) {
                        e_userdata.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                    }
                }
                e_userdata.commit();
            }
        } else {
            // Any failure while writing the backup is ignored, so construction never fails on it.
            try {
                writeObjectToFile(context, values);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null array stores null, which SharedPreferences treats as removing the key.
     */
    public void SaveJson(JSONArray jsonData, String key) {
        if (key == null)
            return;

        String value = null;
        if (jsonData != null) {
            value = jsonData.toString();
        }
        e_userdata.putString(key, value);
        e_userdata.commit();
    }

    public void SaveJson(String cookie, String cookie_key) {
        e_userdata.putString(cookie_key, cookie);
        e_userdata.commit();
    }

    /**
     * A missing key yields "none", which is not valid JSON, so the method returns null rather than
     * an empty array.
     */
    public JSONArray LoadArrayJson(String key) {
        String jsonTxt = r_userdata.getString(key, "none");
        try {
            return new JSONArray(jsonTxt);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key returns "", never null.
     */
    public String loadJson(String cookie_key) {
        String json = r_userdata.getString(cookie_key, "");
        return json.toString();
    }

    public void SaveJson(JSONObject jsonData, String key) {
        if (key == null)
            return;
        String value = null;
        if (jsonData != null) {
            value = jsonData.toString();
        }
        e_userdata.putString(key, value);
        e_userdata.commit();
    }

    /**
     * A missing key yields "", which fails to parse, so the result is null.
     */
    public JSONObject LoadObjectJson(String key) {
        String jsonTxt = r_userdata.getString(key, "");
        try {
            return new JSONObject(jsonTxt);
        } catch (JSONException e) {
            return null;
        }
    }

    public void Save_String(String cookie, String cookie_key) {
        if (cookie_key == null)
            return;
        e_userdata.putString(cookie_key, cookie);
        e_userdata.commit();
    }

    public void save_boolean(String cookie_key, boolean flag) {
        if (cookie_key == null)
            return;
        e_userdata.putBoolean(cookie_key, flag);
        e_userdata.commit();
    }

    public boolean load_boolean(String cookie_key) {
        return r_userdata.getBoolean("firststep", true);
    }

    public boolean load_newboolean(String cookie_key) {
        return r_userdata.getBoolean(cookie_key, false);
    }

    public String Load_String(String cookie_key) {
        return r_userdata.getString(cookie_key, "none");
    }

    public String Load_String(String cookie_key, String def) {
        return r_userdata.getString(cookie_key, "");
    }

    public void Save_Int(int cookie, String cookie_key) {
        if (cookie_key == null)
            return;
        e_userdata.putInt(cookie_key, cookie);
        e_userdata.commit();
    }

    public int Load_Int(String cookie_key) {
        return r_userdata.getInt(cookie_key, 0);
    }

    public void saveLong(long cookie, String cookie_key) {
        if (cookie_key == null)
            return;
        e_userdata.putLong(cookie_key, cookie);
        e_userdata.commit();
    }

    public long Load_long(String cookie_key) {
        return r_userdata.getLong(cookie_key, 0);
    }

    /**
     * Putting null removes the key, the same effect as CleanData.
     */
    public void ClearJson(String key) {
        e_userdata.putString(key, null);
        e_userdata.commit();
    }

    public void CleanData(String key) {
        e_userdata.remove(key);
        e_userdata.commit();
    }

    private final static String TOKEN = "YOUR_KEY_SEED";
    private final static String NAME = "user.dat";

    /**
     * NAME is appended directly to this path, so it is expected to end in a separator.
     */
    private static String getPath(Context cxt) {
        return Utils.getAppFilePath(cxt);
    }

    /**
     * Builds a DES key from a SecureRandom seeded with the bytes of the seed. readObjectFromFile
     * can decrypt only if this produces the same key the write used. Any exception returns null.
     */
    private static Key getKey(String seed) {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("DES");
            SecureRandom random = new SecureRandom(seed.getBytes());
            keygen.init(random);
            return keygen.generateKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The wrapping order is object stream, then cipher, then buffer, then file. Closing objOut
     * closes the cipher stream, which writes the final padded block, so the file is incomplete
     * without that close. Every listed exception is swallowed.
     */
    private static void writeObjectToFile(Context cxt, Object obj) {
        File objFile = new File(getPath(cxt) + NAME);
        try {
            FileOutputStream file = new FileOutputStream(objFile);

            Cipher cipher;
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(TOKEN));

            ObjectOutputStream objOut = new ObjectOutputStream(new CipherOutputStream(new BufferedOutputStream(file), cipher));
            objOut.writeObject(obj);
            objOut.flush();
            objOut.close();
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
        }
    }

    /**
     * Reverses writeObjectToFile's wrapping. It returns null when the file is missing, the key or
     * cipher fails, or the content doesn't deserialize, and the constructor treats null as nothing
     * to restore.
     */
    private static Object readObjectFromFile(Context cxt) {
        Object temp = null;
        File file = new File(getPath(cxt) + NAME);
        try {
            FileInputStream in = new FileInputStream(file);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey(TOKEN));
            ObjectInputStream objIn = new ObjectInputStream(new CipherInputStream(new BufferedInputStream(in), cipher));
            temp = objIn.readObject();
            objIn.close();
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | ClassNotFoundException e) {
        }
        return temp;
    }
}
