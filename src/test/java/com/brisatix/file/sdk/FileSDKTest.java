package com.brisatix.file.sdk;

import static com.brisatix.file.sdk.ImgSDKTest.randomBytes;
import static com.brisatix.file.sdk.ImgSDKTest.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.sdk.download.async.ICachedInputStream;
import com.brisatix.file.sdk.download.sync.SplitIterator;
import com.brisatix.file.secure.SM2SM4PackSecure;
import com.brisatix.file.stub.StorageStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSDKTest {
    private static StorageStandIn server;
    private static FileSDK sdk;
    private static final int SIZE = 4 * StorageStandIn.limit("file.splitSize") + 100;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StorageStandIn.start(0);
        sdk = FileSDK.build(server.url(), "C01").config(new SM2SM4PackSecure(StorageStandIn.sm2PublicKey(), "check"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static List<FileInfo> list(String busiNo, int pageSize, String queryTime) throws SDKException {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return sdk.queryFileList("C01", busiNo, "01", today, today, pageSize, queryTime);
    }

    @Test
    public void uploadsAreListedPagedAndReplacedByAFullUpload() throws Exception {
        File file = tmp.newFile("first.pdf");
        Files.write(file.toPath(), randomBytes(SIZE));
        String first = sdk.upload(file, "LIST", "01", false).getFileId();
        String second = sdk.upload(randomBytes(1000), "second.txt", "LIST", "01", true).getFileId();

        List<FileInfo> all = list("LIST", 10, null);
        assertEquals(2, all.size());
        assertEquals(first, all.get(0).getFileId());
        assertEquals(Integer.valueOf(5), all.get(0).getSplitSum());
        assertEquals(second, list("LIST", 1, all.get(0).getUploadTime()).get(0).getFileId());
        assertEquals(1, list("LIST", 1, null).size());

        String third = sdk.upload(randomBytes(10), "third.txt", "LIST", "01", false).getFileId();
        all = list("LIST", 10, null);
        assertEquals(1, all.size());
        assertEquals(third, all.get(0).getFileId());
    }

    @Test
    public void downloadFileJoinsTheSplitsAndHonoursOverWrite() throws Exception {
        byte[] bytes = randomBytes(SIZE);
        String fileId = sdk.upload(bytes, "down.bin", "DOWN", "01", false).getFileId();
        File folder = tmp.newFolder();

        File dest = sdk.downloadFile("C01", fileId, folder.getPath(), "copy.bin", false, true).getDestFile();

        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
        assertFalse(new File(folder, fileId + "_temp").exists());
        assertThrows(SDKException.class, () -> sdk.downloadFile("C01", fileId, folder.getPath(), "copy.bin", false, true));
        String empty = sdk.upload(new byte[0], "empty.txt", "DOWN", "02", false).getFileId();
        assertThrows(EmptyFileException.class, () -> sdk.downloadFile("C01", empty, folder.getPath(), "empty.txt", true, true));
    }

    @Test
    public void downloadStreamGivesTheFile() throws Exception {
        byte[] bytes = randomBytes(SIZE);
        String fileId = sdk.upload(bytes, "stream.bin", "STREAM", "01", false).getFileId();

        assertArrayEquals(bytes, readAll(sdk.downloadStream("C01", fileId, "S1").getInputStream()));
    }

    @Test
    public void splitIteratorWalksRetriesAndStopsAtTheEnd() throws Exception {
        byte[] bytes = randomBytes(SIZE);
        String fileId = sdk.upload(bytes, "iter.bin", "ITER", "01", false).getFileId();
        SplitIterator iterator = sdk.genSplitIterator("C01", fileId, "S2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] split = iterator.next();
        assertArrayEquals(split, iterator.retry());
        out.write(split);
        while (iterator.hasNext()) {
            out.write(iterator.next());
        }

        assertArrayEquals(bytes, out.toByteArray());
        assertThrows(SDKException.class, iterator::next);
    }

    @Test
    public void bothAsynchronousDownloadsStreamTheSplitsInOrder() throws Exception {
        byte[] bytes = randomBytes(SIZE);
        String fileId = sdk.upload(bytes, "async.bin", "ASYNC", "01", false).getFileId();
        ICachedInputStream[] streams = {sdk.fileAsyncDownLoadWithMutiTask("C01", fileId, 2, null).getInputStream(),
                sdk.fileAsyncDownLoadWithPicBuffer("C01", fileId, 2, null).getInputStream()};
        for (ICachedInputStream in : streams) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] split = in.read0(); split != null; split = in.read0()) {
                out.write(split);
            }
            assertArrayEquals(bytes, out.toByteArray());
            assertEquals(Md5EncodeUtil.encode(bytes), in.getFileMD5());
            assertEquals(0, in.available0());
        }
    }

    @Test(timeout = 30000)
    public void bothAsynchronousDownloadsEndWhenASplitFails() throws Exception {
        StorageStandIn own = StorageStandIn.start(0);
        FileSDK ownSdk = FileSDK.build(own.url(), "C01");
        String fileId = ownSdk.upload(randomBytes(SIZE), "fail.bin", "FAIL", "01", false).getFileId();
        ICachedInputStream[] streams = {ownSdk.fileAsyncDownLoadWithMutiTask("C01", fileId, 2, null).getInputStream(),
                ownSdk.fileAsyncDownLoadWithPicBuffer("C01", fileId, 2, null).getInputStream()};
        streams[0].read0();
        streams[1].read0();
        own.stop();
        for (ICachedInputStream in : streams) {
            int splits = 1;
            while (in.read0() != null) {
                splits++;
            }
            assertTrue("splits read: " + splits, splits < 5);
            assertNull(in.read0());
        }
    }

    @Test
    public void uploadOverTheSizeLimitIsRefused() throws Exception {
        assertEquals(StorageStandIn.ERROR, assertThrows(SDKException.class,
                () -> sdk.upload(new byte[StorageStandIn.limit("file.sizeLimit") + 1], "big.bin", "BIG", "01", false)).getCode());
    }
}
