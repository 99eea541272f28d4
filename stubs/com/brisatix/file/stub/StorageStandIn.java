/*
 * Stand-in for the file storage server "storage_tracker" and the image system behind it.
 * It is not the real server: it serves every interface in ServiceEnum on a loopback port, keeps all files in
 * memory and does the real work (splits, MD5 checks, encrypted requests and replies), so that the tests and
 * the example can call the SDK against it. Its key pairs are in stub-keys.properties and its limits in
 * stub.properties, beside this folder's root. Start it alone with: mvn -B -q test-compile exec:java@stub -Dexec.args=PORT
 */
package com.brisatix.file.stub;

import com.brisatix.file.api.APIServiceImpl;
import com.brisatix.file.api.ServiceEnum;
import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.common.utils.RSAAESUtils;
import com.brisatix.file.common.utils.SM2Util;
import com.brisatix.file.common.utils.SM4Utils;
import com.brisatix.file.common.utils.Utils;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.AbstractPackScure;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class StorageStandIn {
    /** the code of every refusal */
    public static final String ERROR = "1999";
    public static final String TRADE_OK = "00000000000";
    public static final String TRADE_FAILED = "10000000001";
    private static final Properties KEYS = load("/stub-keys.properties");
    private static final Properties LIMITS = load("/stub.properties");
    private static final APIServiceImpl FILE_CRYPT = new APIServiceImpl("");

    private final HttpServer server;
    /** file system: fileId → file, and busiNo|billType → its stored files, oldest first */
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<StoredFile>> business = new HashMap<>();
    /** image system: 2009 uploads by channelId|busiNo|fileName, big files by fileUrl, small files by fileId */
    private final Map<String, Chunked> chunked = new HashMap<>();
    private final Map<String, byte[]> bigImages = new HashMap<>();
    private final Map<String, StoredFile> smallImages = new HashMap<>();
    private long lastUploadTime;

    private StorageStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        for (final ServiceEnum service : ServiceEnum.values()) {
            server.createContext(service.getUri(), ex -> handle(service, ex));
        }
        server.start();
    }

    public static StorageStandIn start(int port) throws IOException {
        return new StorageStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static String rsaPublicKey() {
        return KEYS.getProperty("rsa.public");
    }

    public static String sm2PublicKey() {
        return KEYS.getProperty("sm2.public");
    }

    public static int limit(String name) {
        return Integer.parseInt(LIMITS.getProperty(name));
    }

    public static void main(String[] args) throws Exception {
        StorageStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in storage server at " + standIn.url());
        System.out.println("RSA public key: " + rsaPublicKey());
        System.out.println("SM2 public key: " + sm2PublicKey());
        Thread.currentThread().join();
    }

    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStream in = StorageStandIn.class.getResourceAsStream(name)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    static class StoredFile {
        String fileId, fileName, fileType, fileMd5, busiNo, billType, uploadTime;
        long fileSize;
        boolean incrementUpload;
        byte[][] splits;
        byte[] data;

        Map<String, Object> info() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("fileId", fileId);
            info.put("fileName", fileName);
            info.put("fileType", fileType);
            info.put("fileSize", fileSize);
            info.put("fileMd5", fileMd5);
            info.put("splitSum", splits.length);
            info.put("busiNo", busiNo);
            info.put("billType", billType);
            info.put("uploadTime", uploadTime);
            return info;
        }
    }

    static class Chunked {
        byte[] data;
        BitSet written = new BitSet();
    }

    /** a refusal: the reply carries ERROR and this message */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** the server's side of a pack: the session key that the client sent, unwrapped with the private key */
    static class SessionPack extends AbstractPackScure {
        final String type;
        final byte[] key;
        final byte[] iv;

        SessionPack(String type, String encryptKey, String iv) throws Exception {
            this.type = type;
            if ("RSAAES".equals(type)) {
                PrivateKey rsa = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(KEYS.getProperty("rsa.private"))));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.UNWRAP_MODE, rsa);
                this.key = cipher.unwrap(Base64.decodeBase64(encryptKey), "AES", Cipher.SECRET_KEY).getEncoded();
                this.iv = null;
            } else {
                this.key = sm2Decrypt(encryptKey);
                this.iv = "SM2SM4".equals(type) ? sm2Decrypt(iv) : null;
            }
        }

        static byte[] sm2Decrypt(String hex) throws Exception {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(KEYS.getProperty("sm2.private"), 16), SM2Util.DOMAIN));
            byte[] data = Utils.hexToByte(hex);
            return engine.processBlock(data, 0, data.length);
        }

        @Override
        public String getEncryptType() {
            return type;
        }

        @Override
        public String encryptAndSign(Map<String, Object> msg) throws SDKException {
            try {
                byte[] json = JsonUtil.MAPPER.writeValueAsBytes(msg);
                return iv == null ? Base64.encodeBase64String(RSAAESUtils.encrypt(json, new SecretKeySpec(key, "AES")))
                        : Utils.byteToHex(SM4Utils.sm4Encrypt(json, key, iv));
            } catch (Exception e) {
                throw new SDKException(e.getMessage(), e);
            }
        }

        @Override
        public Map<String, Object> decryptAndSignCheck(String pack) throws SDKException {
            try {
                byte[] json = iv == null ? RSAAESUtils.decrypt(Base64.decodeBase64(pack), new SecretKeySpec(key, "AES"))
                        : SM4Utils.sm4Decrypt(Utils.hexToByte(pack), key, iv);
                return JsonUtil.MAPPER.readValue(json, HashMap.class);
            } catch (Exception e) {
                throw new SDKException(e.getMessage(), e);
            }
        }

        @Override
        public byte[] getUnEncryptKey() {
            return key;
        }
    }

    /** one request as the server reads it, and its reply */
    static class Call {
        SessionPack pack;
        Map<String, Object> param;
        byte[] body;
        String code = DealCode.SUCCESS.getCode();
        String msg = "交易成功";
        Map<String, Object> result = new LinkedHashMap<>();
        byte[] replyBytes = new byte[0];

        Call(HttpExchange ex) throws Exception {
            String header = ex.getRequestHeaders().getFirst("HeaderRequest");
            String type = ex.getRequestHeaders().getFirst("encryptType");
            if (type == null) {
                param = JsonUtil.MAPPER.readValue(URLDecoder.decode(header, "UTF-8"), HashMap.class);
            } else {
                pack = new SessionPack(type, ex.getRequestHeaders().getFirst("encryptKey"), ex.getRequestHeaders().getFirst("iv"));
                param = pack.decryptAndSignCheck(header);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = ex.getRequestBody().read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            body = FILE_CRYPT.decryptFileBytes(out.toByteArray(), pack);
        }

        String str(String name) {
            Object value = param.get(name);
            if (value == null || value.toString().isEmpty()) {
                throw new Refused("缺少参数" + name);
            }
            return value.toString();
        }

        long num(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                throw new Refused("参数" + name + "不是数字");
            }
        }

        Map<String, Object> reply() throws SDKException {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            if (!result.isEmpty()) {
                reply.put("result", pack == null ? result : pack.encryptAndSign(result));
            }
            return reply;
        }
    }

    private void handle(ServiceEnum service, HttpExchange ex) {
        Call call = null;
        Map<String, Object> reply;
        try {
            call = new Call(ex);
            try {
                serve(service, call);
            } catch (Refused e) {
                call.code = ERROR;
                call.msg = e.getMessage();
                call.result.clear();
                call.replyBytes = new byte[0];
            }
            reply = call.reply();
        } catch (Exception e) {
            reply = new LinkedHashMap<>();
            reply.put("code", ERROR);
            reply.put("msg", "请求无法解析：" + e);
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] json = JsonUtil.MAPPER.writeValueAsBytes(reply);
            byte[] bytes = json;
            if (isBinary(service)) {
                ex.getResponseHeaders().add("resultMap", URLEncoder.encode(new String(json, StandardCharsets.UTF_8), "UTF-8"));
                bytes = call == null ? new byte[0] : call.replyBytes;
            } else {
                ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            }
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            ex.close();
        }
    }

    private static boolean isBinary(ServiceEnum service) {
        return service == ServiceEnum.SPLIT_FILE_DOWNLOAD || service == ServiceEnum.FILE_DOWNLOAD
                || service == ServiceEnum.IMG_SYSTEM_FILE_DOWNLOAD || service == ServiceEnum.IMG_BIG_FILE_DOWNLOAD;
    }

    private synchronized void serve(ServiceEnum service, Call call) throws SDKException {
        switch (service) {
            case PRE_FILE_UPLOAD:
                preUpload(call);
                break;
            case FILE_UPLOAD:
                splitUpload(call);
                break;
            case FILE_INFO_QUERY:
                call.result.putAll(stored(call).info());
                break;
            case SPLIT_FILE_DOWNLOAD:
                StoredFile file = stored(call);
                long splitNo = call.num("currSplitNo");
                if (splitNo < 0 || splitNo >= file.splits.length) {
                    throw new Refused("分片序号" + splitNo + "超出范围");
                }
                call.result.put("splitMd5", Md5EncodeUtil.encode(file.splits[(int) splitNo]));
                call.replyBytes = FILE_CRYPT.encryptFileBytes(file.splits[(int) splitNo], call.pack);
                break;
            case FILE_DOWNLOAD:
                file = stored(call);
                call.result.putAll(file.info());
                call.replyBytes = streamBytes(call, file.data);
                break;
            case QUERY_FILE_BATCH:
                queryFileBatch(call);
                break;
            case FILE_UPLOAD_CONFIG:
                call.str("channelId");
                call.result.put("fileSizeLimit", limit("image.fileSizeLimit"));
                call.result.put("fileSplitSizeLimit", limit("image.fileSplitSizeLimit"));
                call.result.put("fileSizeLimit2001", limit("image.fileSizeLimit2001"));
                break;
            case FILE_2009_NOTICE:
                chunk(call);
                break;
            case FILE_2109_RESULT:
                finishChunks(call);
                break;
            case IMG_BIG_FILE_DOWNLOAD:
                String fileUrl = decode(call.str("fileUrl"));
                if (!bigImages.containsKey(fileUrl)) {
                    throw new Refused("文件" + fileUrl + "不存在");
                }
                call.replyBytes = streamBytes(call, bigImages.get(fileUrl));
                break;
            case IMG_BIG_FILE_UPLOAD_2001:
                upload2001(call);
                break;
            case IMG_SYSTEM_FILE_DOWNLOAD:
                downloadImage(call);
                break;
            default:
                throw new Refused("不支持的服务" + service);
        }
    }

    private void preUpload(Call call) {
        StoredFile file = new StoredFile();
        call.str("channelId");
        file.fileName = call.str("fileName");
        file.fileSize = call.num("fileSize");
        file.fileMd5 = call.str("fileMd5");
        file.busiNo = call.str("busiNo");
        file.billType = call.str("billType");
        file.incrementUpload = "true".equals(call.param.get("incrementUpload"));
        if (file.fileSize > limit("file.sizeLimit")) {
            throw new Refused("文件大小" + file.fileSize + "超过上限" + limit("file.sizeLimit"));
        }
        file.fileId = UUID.randomUUID().toString().replace("-", "");
        file.fileType = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1) : "";
        int splitSize = limit("file.splitSize");
        file.splits = new byte[(int) Math.max(1, (file.fileSize + splitSize - 1) / splitSize)][];
        files.put(file.fileId, file);
        call.result.put("fileId", file.fileId);
        call.result.put("fileType", file.fileType);
        call.result.put("fileSizeLimit", String.valueOf(limit("file.sizeLimit")));
        call.result.put("fileSplitSize", String.valueOf(splitSize));
    }

    private void splitUpload(Call call) {
        StoredFile file = files.get(call.str("fileId"));
        if (file == null || file.data != null) {
            throw new Refused("文件" + call.str("fileId") + "未预上传或已上传完成");
        }
        long splitNo = call.num("currSplitNo");
        if (splitNo < 0 || splitNo >= file.splits.length) {
            throw new Refused("分片序号" + splitNo + "超出范围");
        }
        if (call.body.length != call.num("splitSize") || !Md5EncodeUtil.encode(call.body).equals(call.str("splitMd5"))) {
            throw new Refused("分片" + splitNo + "的大小或MD5校验不通过");
        }
        file.splits[(int) splitNo] = call.body;
        call.result.put("fileId", file.fileId);
        for (byte[] split : file.splits) {
            if (split == null) {
                return;
            }
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] split : file.splits) {
            joined.write(split, 0, split.length);
        }
        if (joined.size() != file.fileSize || !Md5EncodeUtil.encode(joined.toByteArray()).equals(file.fileMd5)) {
            Arrays.fill(file.splits, null);
            throw new Refused("文件" + file.fileId + "的大小或MD5校验不通过，请重新上传");
        }
        file.data = joined.toByteArray();
        file.uploadTime = nextUploadTime();
        String key = file.busiNo + "|" + file.billType;
        if (!file.incrementUpload && business.containsKey(key)) {
            for (StoredFile replaced : business.remove(key)) {
                files.remove(replaced.fileId);
            }
        }
        business.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
    }

    private String nextUploadTime() {
        lastUploadTime = Math.max(System.currentTimeMillis(), lastUploadTime + 1);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(lastUploadTime));
    }

    private StoredFile stored(Call call) {
        StoredFile file = files.get(call.str("fileId"));
        if (file == null || file.data == null) {
            throw new Refused("文件" + call.str("fileId") + "不存在");
        }
        return file;
    }

    private void queryFileBatch(Call call) {
        List<StoredFile> stored = business.getOrDefault(call.str("busiNo") + "|" + call.str("billType"), new ArrayList<>());
        long pageSize = call.num("pageSize");
        String startDate = (String) call.param.get("startDate");
        String endDate = (String) call.param.get("endDate");
        String queryTime = (String) call.param.get("queryTime");
        List<Map<String, Object>> page = new ArrayList<>();
        for (StoredFile file : stored) {
            String date = file.uploadTime.substring(0, 8);
            if ((startDate == null || date.compareTo(startDate) >= 0) && (endDate == null || date.compareTo(endDate) <= 0)
                    && (queryTime == null || file.uploadTime.compareTo(queryTime) > 0) && page.size() < pageSize) {
                page.add(file.info());
            }
        }
        call.result.put("fileInfoArry", page);
    }

    /** file bytes of a stream reply: encrypted with the session key only when the client asks */
    private static byte[] streamBytes(Call call, byte[] data) throws SDKException {
        return "true".equals(call.param.get("fileStreamEncrypt")) ? FILE_CRYPT.encryptFileBytes(data, call.pack) : data;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new Refused(e.getMessage());
        }
    }

    private void chunk(Call call) {
        String key = call.str("channelId") + "|" + call.param.get("busiNo") + "|" + call.str("fileName");
        long total = call.num("totalFileSize");
        long offset = call.num("offset");
        if (total > limit("image.fileSizeLimit")) {
            throw new Refused("文件大小" + total + "超过上限" + limit("image.fileSizeLimit"));
        }
        if (call.body.length != call.num("splitSize") || call.body.length > limit("image.fileSplitSizeLimit")) {
            throw new Refused("分片大小不符");
        }
        if (offset < 0 || offset + call.body.length > total) {
            throw new Refused("分片超出文件大小" + total);
        }
        Chunked upload = chunked.get(key);
        if (upload == null || upload.data.length != total) {
            upload = new Chunked();
            upload.data = new byte[(int) total];
            chunked.put(key, upload);
        }
        System.arraycopy(call.body, 0, upload.data, (int) offset, call.body.length);
        upload.written.set((int) offset, (int) offset + call.body.length);
        call.result.put("tradeResult", TRADE_OK);
    }

    private void finishChunks(Call call) {
        String key = call.str("channelId") + "|" + call.param.get("busiNo") + "|" + call.str("fileName");
        Chunked upload = chunked.get(key);
        long total = call.num("totalFileSize");
        if (upload == null || upload.data.length != total || upload.written.cardinality() != total) {
            call.result.put("tradeResult", TRADE_FAILED);
            return;
        }
        chunked.remove(key);
        String fileUrl = "bigfile/" + UUID.randomUUID().toString().replace("-", "") + "/" + call.str("fileName");
        bigImages.put(fileUrl, upload.data);
        call.result.put("tradeResult", TRADE_OK);
        try {
            call.result.put("fileUrl", URLEncoder.encode(fileUrl, "UTF-8"));
        } catch (IOException e) {
            throw new Refused(e.getMessage());
        }
    }

    private void upload2001(Call call) {
        if (call.body.length > limit("image.fileSizeLimit2001")) {
            throw new Refused("文件大小" + call.body.length + "超过上限" + limit("image.fileSizeLimit2001"));
        }
        StoredFile file = new StoredFile();
        call.str("channelId");
        file.fileId = UUID.randomUUID().toString().replace("-", "");
        file.fileType = call.str("fileType");
        file.busiNo = call.str("busiNo");
        file.billType = call.str("billType");
        file.fileName = call.param.get("fileName") != null ? call.param.get("fileName").toString() : file.fileId + "." + file.fileType;
        file.fileMd5 = Md5EncodeUtil.encode(call.body);
        file.uploadTime = nextUploadTime();
        file.data = call.body;
        smallImages.put(file.fileId, file);
        call.result.put("tradeResult", TRADE_OK);
        call.result.put("fileId", file.fileId);
    }

    private void downloadImage(Call call) throws SDKException {
        String[] handle = call.str("fileId").trim().split(" +");
        StoredFile file = smallImages.get(handle[0]);
        boolean by2002 = "2002".equals(call.param.get("tranCode"));
        if (file == null || (by2002 && (handle.length < 2 || !handle[1].equals(file.busiNo)))) {
            throw new Refused("影像" + call.str("fileId") + "不存在");
        }
        call.result.put("fileMd5", file.fileMd5);
        call.result.put("fileName", file.fileName);
        call.result.put("billType", file.billType);
        call.result.put("busiDate", file.uploadTime.substring(0, 8));
        call.replyBytes = FILE_CRYPT.encryptFileBytes(file.data, call.pack);
    }
}
