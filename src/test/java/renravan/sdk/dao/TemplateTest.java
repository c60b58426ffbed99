/*
 * Checks lookups on the template read from stubs/template.json, and the per-file size that
 * SDKOptions derives from the available space and the file count.
 */
package renravan.sdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

import renravan.sdk.common.CommonFunc;
import renravan.sdk.dao.template.Response;

public class TemplateTest {

    @Test
    public void attributesAreFoundByParentLocalNameAndTag() throws Exception {
        Response response = CommonFunc.getMapper().readValue(new File("stubs/template.json"), Response.class);
        // getAttributes matches on parent, local name and tag together, so the same name with
        // another parent or tag gives null.
        assertEquals("", response.getAttributes("", "TEMP", "").getParent());
        assertEquals("gyro", response.getAttributes("gyro", "x", "").getParent());
        assertNull(response.getAttributes("", "x", ""));
        assertNull(response.getAttributes("gyro", "temp", ""));
        assertNull(response.getAttributes("", "temp", "T1"));
        assertEquals("", response.getDevice("dev2").getTag());
        assertNull(response.getDevice("devX"));
    }

    @Test
    public void spaceIsSplitIntoFiles() {
        SDKOptions options = new SDKOptions();
        // With nothing set, the per-file size is 0.
        assertEquals(0.0, options.getSplittedFileSize("cp1", "dev1"), 0);
        options.setAvailSpaceInMb(5);
        options.setFileCount(2);
        // 5 MB split over 2 files gives 2560.0, which is 5 × 1024 ÷ 2.
        assertEquals(2560.0, options.getSplittedFileSize("cp1", "dev1"), 0);
        options.setFileCount(null);
        // Without a file count, the size falls back to 0 even though space is set.
        assertEquals(0.0, options.getSplittedFileSize("cp1", "dev1"), 0);
    }
}
