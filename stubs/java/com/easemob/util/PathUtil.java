// Stand-in for the easemob chat SDK (com.easemob.util.PathUtil): the folder of voice clips, under
// the files dir of the context given to EMChat.init.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getVoicePath() {
        File dir = new File(EMChat.getInstance().getAppContext().getFilesDir(), "voice");
        dir.mkdirs();
        return dir;
    }
}
