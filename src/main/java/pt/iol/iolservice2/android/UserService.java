/*
 * Keeps the logged-in user in memory and in a private file named USERFILE, written and read with
 * Java object serialization, and keeps the profile picture as a PNG in the app's files directory.
 * A UserService must be constructed first, because every file method reads the static appContext
 * that the constructor stores. getCurrentUser falls back to the file when nothing is in memory,
 * updateUser saves to the file and then to memory, and logout clears both.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

import pt.iol.iolservice2.android.model.User;

public class UserService {

    /**
     * Static and shared, and set by each construction; until it is set, loadUserFromFile returns
     * null, and saveUserToFile and saveProfilePicture cannot open their files.
     */
    public static Context appContext;
    public static User currentUser;

    public static IOLService2Volley volleyService;

    public UserService(Context context) {
        this.appContext = context;
        this.volleyService = IOLService2Volley.getInstance(this.appContext);
    }

    public static UserService create(Context context) {
        return new UserService(context);
    }

    public static User getCurrentUser() {
        // The user read from the file is returned but not kept in currentUser, so each call reads
        // the file again until updateUser sets it; with no file the result is null.
        if (currentUser == null) {
            return loadUserFromFile();
        }
        return currentUser;
    }

    public static boolean isSubscribed() {
        User user = getCurrentUser();
        // No user, either in memory or on file, counts as not subscribed.
        return user != null && user.getIsSubscribed();
    }

    /**
     * A subscriber sees no ads.
     */
    public static boolean isAdFree() {
        return isSubscribed();
    }

    public static void setSubscribed(boolean value) {
        User user = getCurrentUser();
        if (user != null) {
            user.setIsSubscribed(value);
            // Goes through updateUser, so the change is written to the file as well as kept in
            // memory.
            updateUser(user);
        }
    }

    public static void updateUser(User user) {
        if (user == null) return;
        // The stored login type, photo flag and email always override the incoming object's
        // values: if currentUser has email a and the new user has b, a is what gets saved.
        if (currentUser != null) {
            user.setTipoLogin(currentUser.getTipoLogin());
            user.setAlterouFoto(currentUser.isAlterouFoto());
            user.setEmail(currentUser.getEmail());
        }
        // The user is written to the file before it becomes currentUser; a failed write is only
        // printed, and memory is updated anyway.
        saveUserToFile(user);
        currentUser = user;
    }

    public static void logout(Context context) {
        // With a null context the files stay on disk, and only the in-memory user is cleared.
        if (context != null) {
            context.deleteFile("USERFILE");
            deleteProfilePicture(context);
        }
        currentUser = null;
    }

    final static String fileName = "userIOLprofilePicture.png";

    public static void deleteProfilePicture(Context context) {
        File destination = new File(context.getFilesDir(),
                fileName);
        if (destination.exists()) {
            destination.delete();
        }
    }

    public static void saveProfilePicture(Bitmap bm) {
        // This needs a user in memory, not just on file; without one the bitmap is not written. An
        // existing picture is overwritten.
        if (bm == null || currentUser == null) {
            return;
        }
        File destination = new File(appContext.getFilesDir(),
                fileName);

        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(destination);
            bm.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fo);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // releases resources associated with the stream
            if (fo != null) {
                try {
                    // The stream is flushed and closed in finally, so it is released whatever
                    // compress did.
                    fo.flush();
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveUserToFile(User user) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest user is kept.
            fos = appContext.openFileOutput("USERFILE", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // User must be serializable; otherwise writeObject throws NotSerializableException, an
            // IOException that is printed below.
            os.writeObject(user);
            os.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed again in finally so it is released when writing fails; closing
            // an already closed FileOutputStream does nothing.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static User loadUserFromFile() {
        User user = null;
        if (appContext == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            // With no file yet, as on first run or after logout, this throws FileNotFoundException
            // and the method returns null; any other read failure also returns null.
            fis = appContext.openFileInput("USERFILE");
            ObjectInputStream is = new ObjectInputStream(fis);
            user = (User) is.readObject();
            is.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.w("UserService", " -------------------------- getUserFromFile ");
        if (user != null) {
            Log.w("UserService", " -------------------------- getUserFromFile ");
        }
        return user;
    }
}
