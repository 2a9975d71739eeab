/*
 * Base activity that makes sure a top-level folder named by the subclass exists on external
 * storage. requestFolderCreation returns at once when the folder exists. Otherwise it shows a
 * centered toast asking the user to create it and opens the system document picker under request
 * code 256. onActivityResult handles that code: on success with the folder present it creates
 * sample entries inside it and under the Documents directory, and in every other case it asks
 * again. The pause, stop and destroy hooks flush standard error, and stop and destroy also log.
 */
package app.scanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.HostActivity;

import logging.LogUtil;

import storage.FileDocument;

import java.io.File;
import java.io.IOException;

public abstract class DocumentActivity extends HostActivity {

    public static File rootFolder;

    public final void requestFolderCreation() {
        // The checked path comes from getRootFile, so it is EXTERNAL_STORAGE plus getFolderName.
        if (getRootFile().file.exists())
            return;
        Intent newFolderIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        newFolderIntent.addCategory(Intent.CATEGORY_OPENABLE);
        newFolderIntent.setType(DocumentsContract.Document.MIME_TYPE_DIR);
        newFolderIntent.putExtra(Intent.EXTRA_TITLE, getFolderName());

        // EXTRA_INITIAL_URI exists only from API 26. It takes a document Uri and starts the picker
        // at the primary external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:");
            LogUtil.logMessage("Disk 1 Uri = " + uri);

            newFolderIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }

        Toast msg = Toast.makeText(this, "Please, create top-level folder '" + getFolderName() + "'", Toast.LENGTH_LONG);

        msg.setGravity(Gravity.CENTER, 0, 0);
        // -1 means no icon; getIconResource returns it unless a subclass overrides it.
        int id = getIconResource();

        if (id != -1) {
            // getView can return null, and then the toast shows without the icon; otherwise the
            // icon goes in front of the text at index 0.
            LinearLayout msgView = (LinearLayout) msg.getView();

            if (msgView != null) {
                ImageView view = new ImageView(this);
                view.setImageResource(id);
                msgView.addView(view, 0);
            }
        }
        msg.show();
        // The toast and the picker open together; 256 is the code onActivityResult matches.
        startActivityForResult(newFolderIntent, 256);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 256) {
            // Success counts only when the folder now exists at the expected path; a cancel, or a
            // folder made anywhere else, falls through to requestFolderCreation and the user is
            // prompted again.
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.logMessage("Has been created = " + intent.getData());
                if (getRootFile().file.exists()) {
                    LogUtil.logMessage("Has been created = " + Uri.fromFile(getRootFile().file));

                    // Creates the subfolder Ok1 when absent; the result of mkdir is not checked.
                    File fnew = new File(getRootFile().file, "Ok1");
                    if (!fnew.isDirectory()) {
                        fnew.mkdir();
                    }

                    FileDocument fne = getRootFile();
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType("text/plain");
                    // The extension is the one MimeTypeMap knows for text/plain, else "txt".
                    String name = (extension != null) ? ("Ok." + extension) : "Ok.txt";

                    // createNewFile leaves an existing file untouched, and an IOException is only
                    // logged.
                    File okFile = new File(fne.file, name);
                    try {
                        okFile.createNewFile();
                    } catch (IOException e) {
                        Log.w("DocumentFile", "Failed to createFile: " + e);
                    }

                    String externalStorage = System.getenv("EXTERNAL_STORAGE");
                    // A second copy goes to Documents/<folder name>/Ok10/Ok.txt under
                    // EXTERNAL_STORAGE; mkdirs creates each missing parent.
                    File documentsFolder = new File(externalStorage, Environment.DIRECTORY_DOCUMENTS);
                    String folderName = getFolderName();
                    documentsFolder = new File(documentsFolder, folderName);
                    documentsFolder.mkdirs();
                    File copyFolder = new File(documentsFolder, "Ok10");
                    copyFolder.mkdirs();
                    File copyFile = new File(copyFolder, "Ok.txt");

                    try {
                        // res is false when the file already exists.
                        boolean res = copyFile.createNewFile();
                        LogUtil.logMessage("File = " + res);

                    } catch (IOException e) {
                        LogUtil.logException(e);
                        e.printStackTrace();
                    }
                    // Returning here skips the re-prompt below.
                    return;

                }

            }
            requestFolderCreation();
        } else {
            // Any other request code goes to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onDestroy() {
        LogUtil.logMessage("ActivityLogger.onDestroy()");

        // Flushing before super.onDestroy pushes buffered error output out before the activity is
        // torn down.
        System.err.flush();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        System.err.flush();
    }

    @Override
    public final void onStop() {
        LogUtil.logMessage("ActivityLogger.onStop()");

        System.err.flush();
        super.onStop();
    }

    /**
     * Builds a new FileDocument on each call; if EXTERNAL_STORAGE is unset, File treats the null
     * parent as absent and the path is just the folder name.
     */
    public final FileDocument getRootFile() {
        String EXSTORAGE = System.getenv("EXTERNAL_STORAGE");
        File fnew = new File(EXSTORAGE, getFolderName());
        return new FileDocument(fnew);
    }

    /**
     * Subclasses return a drawable id here to show an icon in the prompt toast.
     */
    public int getIconResource() {
        return -1;
    }

    /**
     * Used both as the folder's path name and as the picker's suggested title.
     */
    public abstract String getFolderName();
}
