/*
 * Checks that the private readBytes of ImageAssets returns each dart frame of darts.dat whole,
 * even from a stream that yields at most 100 bytes per read, so that a single read would come up
 * short. The frames lie one after another in the file, with the sizes listed in dartSizes.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ImageAssetsTest {

    @Test
    public void eachDartFrameIsReadWholeFromAStreamThatHandsOutLittleAtATime() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("src/main/resources/img/darts.dat"));
        ImageAssets assets = new ImageAssets();
        // Caps each bulk read at 100 bytes.
        assets.dartsStream = new FilterInputStream(new ByteArrayInputStream(file)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        Method readBytes = ImageAssets.class.getDeclaredMethod("readBytes", int.class);
        readBytes.setAccessible(true);
        int start = 0;
        for (int size : ImageAssets.dartSizes) {
            assertArrayEquals(Arrays.copyOfRange(file, start, start + size), (byte[]) readBytes.invoke(assets, size));
            // Advances to the next frame's slice of the file.
            start += size;
        }
    }
}
