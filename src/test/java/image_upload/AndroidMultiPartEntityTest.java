/*
 * Writes a multipart entity with a text field and a 5000-byte file to memory. It then checks the
 * progress listener's counts against the bytes actually written.
 */
package image_upload;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

public class AndroidMultiPartEntityTest {

    @Test
    public void reportsEveryByteWrittenUpToTheContentLength() throws Exception {
        final List<Long> counts = new ArrayList<>();
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                counts.add(num);
            }
        });
        entity.addPart("user_id", new StringBody("7"));
        entity.addPart("image", new ByteArrayBody(new byte[5000], "photo.jpg"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        // The written size must equal the declared content length, and the last progress count
        // must equal it too.
        assertEquals(entity.getContentLength(), out.size());
        assertEquals(Long.valueOf(out.size()), counts.get(counts.size() - 1));
        // Counts must rise strictly, so no callback may repeat an earlier total.
        for (int i = 1; i < counts.size(); i++) {
            assertEquals(true, counts.get(i) > counts.get(i - 1));
        }
    }
}
