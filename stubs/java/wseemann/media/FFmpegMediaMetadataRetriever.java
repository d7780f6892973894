// Stand-in for wseemann's FFmpegMediaMetadataRetriever: reads a file's metadata with the machine's ffprobe.
package wseemann.media;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";

    /**
     * Only duration in milliseconds, video width, height and rotate are filled here, so keys the
     * real retriever also fills, such as codecs, frame rate or bitrate, give null.
     */
    private final Map<String, String> values = new HashMap<>();

    /** Throws IllegalArgumentException when ffprobe cannot read the file, as the real one does. */
    public void setDataSource(String path) throws IllegalArgumentException {
        values.clear();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height:stream_side_data=rotation", "-of", "json", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (p.waitFor() != 0) throw new IllegalArgumentException("ffprobe failed: " + path);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONObject format = json.optJSONObject("format");
            if (format != null && format.has("duration"))
                values.put(METADATA_KEY_DURATION, String.valueOf(Math.round(format.getDouble("duration") * 1000)));
            JSONArray streams = json.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                if (!"video".equals(s.optString("codec_type")) || values.containsKey(METADATA_KEY_VIDEO_WIDTH)) continue;
                values.put(METADATA_KEY_VIDEO_WIDTH, String.valueOf(s.optInt("width")));
                values.put(METADATA_KEY_VIDEO_HEIGHT, String.valueOf(s.optInt("height")));
                JSONArray side = s.optJSONArray("side_data_list");
                int ccw = 0;
                for (int j = 0; side != null && j < side.length(); j++) ccw += side.getJSONObject(j).optInt("rotation");
                // ffprobe reports counter-clockwise degrees; "rotate" is clockwise, as on Android.
                values.put("rotate", String.valueOf(((-ccw) % 360 + 360) % 360));
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Returns null for a key the file does not have. */
    public String extractMetadata(String key) {
        return values.get(key);
    }

    public void release() {
        values.clear();
    }
}
