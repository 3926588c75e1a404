// Stand-in for outside code that is not here, written from its name and its one caller
// (ConsentActivity.onCreate): it restores a portable copy of the game's saves. Files left in the
// app's external "saves" folder are copied into its files folder, and the copy is then removed.
package com.savegame;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
        File saves = context.getExternalFilesDir("saves");
        File[] files = saves == null ? null : saves.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            try {
                Files.copy(f.toPath(), new File(context.getFilesDir(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                f.delete();
            } catch (IOException e) {
                // a file that cannot be copied stays where it is for the next start
            }
        }
    }
}
