/*
 * Rewrites downloaded m3u8 playlists once per install so that they point at local files. Each
 * playlist in the download directory and its sub-directories has its key URL cut to the bare key
 * file name, and its segment paths get a directory named after the playlist. ReformExecutor queues
 * it on a single thread. run holds ReformExecutor.LOCK and checks the done flag in ReformPrefs, so
 * a task that runs after the flag is set returns without touching any files.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3u8PathReformer implements Runnable {
    private static final String TAG = M3u8PathReformer.class.getSimpleName();

    private final Context context;

    public M3u8PathReformer(Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        synchronized (ReformExecutor.LOCK) {
            if (context != null) {
                File destDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (destDir == null) {
                    return;
                }

                // Checked again under the lock because startReform can queue more than one task
                // before any of them sets the flag.
                if (ReformPrefs.isReformDone(context)) {
                    return;
                }

                ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(destDir);

                // http(s)://.../test.key => test.key
                // ts 路径中插入以 m3u8 文件名命名的目录
                Pattern keyPattern = Pattern.compile("https?://.*\\.key");
                Pattern tsPattern = Pattern.compile(".*\\.ts");
                for (File dir : dirList) {
                    String[] nameArr = dir.list();
                    if (nameArr != null) {
                        for (String name : nameArr) {
                            if (name.contains(".m3u8")) {
                                File m3u8File = new File(dir, name);
                                String txt = PolyvSDKUtil.getFile2String(m3u8File);
                                if (!TextUtils.isEmpty(txt)) {
                                    Matcher keyMatcher = keyPattern.matcher(txt);
                                    if (keyMatcher.find()) {
                                        String group = keyMatcher.group();
                                        int index = group.lastIndexOf("/");
                                        String replacement = group.substring(index + 1);
                                        txt = txt.replace(group, replacement);
                                    }

                                    Matcher tsMatcher = tsPattern.matcher(txt);
                                    if (tsMatcher.find()) {
                                        // markDir is the playlist name before its last .m3u8, e.g.
                                        // abc_1.m3u8 gives abc_1.
                                        int pos = name.lastIndexOf(".m3u8");
                                        String markDir = name.substring(0, pos);

                                        String group = tsMatcher.group();
                                        int startPos = group.indexOf(File.separator);
                                        // The rewrite is chosen from the first segment line alone:
                                        // either an absolute path or a bare file name with no
                                        // separator. Any other form is written back unchanged.
                                        if (startPos == 0) {
                                            // When the character at index 11 is a separator,
                                            // markDir is put in front of that line's directory
                                            // part wherever it appears. Otherwise every separator
                                            // followed by markDir gets another markDir in front.
                                            if (File.separator.equals(group.substring(11, 12))) {
                                                String replacement = group.substring(0, group.lastIndexOf(File.separator));
                                                txt = txt.replace(replacement, markDir + replacement);
                                            } else {
                                                String replacement = File.separator + markDir;
                                                txt = txt.replace(replacement, markDir + File.separator + markDir);
                                            }
                                        } else if (!group.contains(File.separator)) {
                                            // Bare names are prefixed only when they start with
                                            // markDir, e.g. abc_1_0.ts becomes abc_1/abc_1_0.ts.
                                            if (group.indexOf(markDir) == 0) {
                                                txt = txt.replace(group, markDir + File.separator + group);
                                                // The matcher still scans the text as it was before
                                                // these replacements, so each remaining segment line
                                                // is visited once.
                                                while (tsMatcher.find()) {
                                                    String nextGroup = tsMatcher.group();
                                                    if (!nextGroup.contains(File.separator) && nextGroup.indexOf(markDir) == 0) {
                                                        txt = txt.replace(nextGroup, markDir + File.separator + nextGroup);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    Log.d(TAG, "改革" + name + "路径成功");
                                    PolyvSDKUtil.writeFile(m3u8File, txt);
                                }
                            }
                        }
                    }
                }

                // Set only after every directory has been walked, so an exception part-way leaves
                // the flag unset and the next startReform runs the whole pass again.
                ReformPrefs.markReformDone(context);
            }
        }
    }
}
