/*
 * Builds a GiftAni of actors, each a list of absolute frame paths with sound paths, a per-frame
 * time, a repeat count and a total duration. When config.json exists and parses, its actors are
 * returned as they are, even if there are none. When it is missing or fails to parse, the image
 * files in the directory become one actor. A path that is not a directory yields an empty GiftAni,
 * so callers never get null.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an unpacked gift effect directory into frame animations. The directory holds
 * "config.json" ({"actors":[{"frameRate":ms,"repeat":n,"duration":ms,"sound":[..],"frames":[..]}]},
 * file names relative to the directory); without it, the directory's images in name order make
 * one actor played once.
 */
public class GiftEffectAnalyzer {
    /**
     * The time per frame in milliseconds used when config.json gives no frameRate, and always for
     * the image-file fallback.
     */
    private static final int DEFAULT_FRAME_RATE = 80;

    public static class GiftAni {
        public List<Actor> actors = new ArrayList<>();
    }

    public static class Actor {
        public List<Frame> frameBmps = new ArrayList<>();
        public List<String> sound = new ArrayList<>();
        public int frameRate = DEFAULT_FRAME_RATE;
        /**
         * Defaults to 1; the fallback actor keeps this value.
         */
        public int repeat = 1;
        /**
         * Either taken from config.json or computed as frameRate times frame count: 25 frames at
         * 80 ms give 2000.
         */
        public int duration;
        public int times;
    }

    public static class Frame {
        public String img_path;
    }

    public GiftAni analyzeResourceFile(String dirPath) {
        GiftAni ani = new GiftAni();
        File dir = new File(dirPath);
        // A missing path or a plain file gives an empty animation rather than an exception.
        if (!dir.isDirectory()) {
            return ani;
        }
        File config = new File(dir, "config.json");
        try {
            if (config.exists()) {
                // The whole file is read as UTF-8 text and parsed at once; bad JSON throws into
                // the catch below.
                JSONObject obj = JSONObject.parseObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
                JSONArray actors = obj.getJSONArray("actors");
                // A config without an "actors" array yields no actors and, because the method
                // returns below, no image fallback either.
                for (int i = 0; actors != null && i < actors.size(); i++) {
                    JSONObject a = actors.getJSONObject(i);
                    Actor actor = new Actor();
                    // Keys that are absent keep the defaults: 80 ms per frame and a repeat of 1.
                    if (a.containsKey("frameRate")) actor.frameRate = a.getIntValue("frameRate");
                    if (a.containsKey("repeat")) actor.repeat = a.getIntValue("repeat");
                    JSONArray frames = a.getJSONArray("frames");
                    for (int f = 0; frames != null && f < frames.size(); f++) {
                        // Frame and sound names are resolved against the effect directory; the
                        // files are not checked for existence.
                        actor.frameBmps.add(frame(dir, frames.getString(f)));
                    }
                    JSONArray sounds = a.getJSONArray("sound");
                    for (int s = 0; sounds != null && s < sounds.size(); s++) {
                        actor.sound.add(new File(dir, sounds.getString(s)).getAbsolutePath());
                    }
                    // The computed duration uses the frame count from this actor's "frames" array,
                    // which is why the frames are read first.
                    actor.duration = a.containsKey("duration") ? a.getIntValue("duration") : actor.frameRate * actor.frameBmps.size();
                    ani.actors.add(actor);
                }
                // A successful config read returns here, so directory images are used only when
                // there is no config or it failed to load.
                return ani;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Actors added before the failure are dropped, so the fallback starts from an empty
            // list.
            ani.actors.clear();
        }
        // The extension match is case-sensitive, so a file named "A.PNG" is skipped.
        String[] names = dir.list((d, name) -> name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".jpg"));
        if (names != null && names.length > 0) {
            // Names sort as text, so "f10.png" comes before "f2.png"; frame names need zero
            // padding to play in order.
            Arrays.sort(names);
            Actor actor = new Actor();
            for (String name : names) {
                actor.frameBmps.add(frame(dir, name));
            }
            actor.duration = actor.frameRate * names.length;
            ani.actors.add(actor);
        }
        return ani;
    }

    private static Frame frame(File dir, String name) {
        Frame frame = new Frame();
        // Stores the absolute path under the effect directory.
        frame.img_path = new File(dir, name).getAbsolutePath();
        return frame;
    }
}
