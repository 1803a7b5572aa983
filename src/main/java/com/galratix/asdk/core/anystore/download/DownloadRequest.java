package com.galratix.asdk.core.anystore.download;

/**
 * ダウンロード要求の基本情報
 */
public class DownloadRequest {

    /** APP_ID */
    private String appId;
    /** アプリDLのURL */
    private String appUrl;
    /** DMMのコンテンツID */
    private String contentId;
    /** ダウンロード対象ファイルのディレクトリ */
    private String downloadDirPath;
    /** ダウンロード対象ファイル名 */
    private String fileName;
    /** ID */
    private long id;
    /** isAdult アダルトのリクエストか */
    private boolean isAdult;
    /** isOlg OLGのリクエストか */
    private boolean isOlg;
    /** isUpdExt */
    private boolean isUpdExt;
    /** ライセンス uid */
    private String licenseUID;
    /** リスナー */
    private DownloadRequestListener listener;
    /** orcoから送られてきたobject */
    private Object object;
    /** orcoから送られてきたproductId */
    private String productId;
    /** タイトル */
    private String title;
    /** ダウンロード対象のURL */
    private String url;

    /**
     * @return the appId
     */
    public String getAppId() {
        // All fields start as null, false or 0, and no setter checks its value. A non-null appId
        // makes DownloadObserver match the request on appId instead of contentId.
        return appId;
    }

    /**
     * @return the appUrl
     */
    public String getAppUrl() {
        return appUrl;
    }

    /**
     * contentIdを取得
     * 
     * @return ダウンロード対象のコンテントID
     */
    public String getContentId() {
        // Must be non-null when appId is null, because DownloadObserver then calls equals on it.
        return contentId;
    }

    /**
     * ダウンロード対象ファイルのディレクトリを取得する
     * 
     * @return ダウンロード対象ファイルのディレクトリ
     */
    public String getDownloadDirPath() {
        // Joined with fileName to form the file that DownloadClient checks for before starting.
        return downloadDirPath;
    }

    /**
     * ファイル名を取得する
     * 
     * @return fileName
     */
    public String getFileName() {
        // DownloadObserver compares this with the path FileObserver reports. It must therefore be
        // the bare name inside the watched directory, not a full path.
        return fileName;
    }

    /**
     * IDを取得する
     * 
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * ライセンス uidを取得する
     * 
     * @return ライセンス uid
     */
    public String getLicenseUID() {
        return licenseUID;
    }

    /**
     * リスナーを取得する
     * 
     * @return リスナー
     */
    public DownloadRequestListener getListener() {
        return this.listener;
    }

    /**
     * orcoから送られてきたObjectを取得する
     * 
     * @return object
     */
    public Object getObject() {
        return this.object;
    }

    /**
     * orcoから送られてきたproductIdを取得する
     * 
     * @return product_id
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * タイトルを取得
     * 
     * @return タイトル
     */
    public String getTitle() {
        // Prepended as it is to every DownloadClient toast. If left null, the toasts start with
        // "null".
        return title;
    }

    /**
     * ダウンロード対象のURLを取得する
     * 
     * @return ダウンロード対象のURL
     */
    public String getUrl() {
        // Must be set before the request reaches DownloadClient, whose URL lookup calls equals on
        // this value for every held task.
        return url;
    }

    /**
     * isAdultを取得する
     * 
     * @return Adult
     */
    public boolean isAdult() {
        return this.isAdult;
    }

    /**
     * isOlgを取得する
     * 
     * @return Olg
     */
    public boolean isOlg() {
        return this.isOlg;
    }

    /**
     * isUpdExtを取得する
     * 
     * @return UpdExt
     */
    public boolean isUpdExt() {
        return this.isUpdExt;
    }

    /**
     * isAdultをセットする
     * 
     * @param isAdult adult
     */
    public void setAdult(boolean isAdult) {
        this.isAdult = isAdult;
    }

    /**
     * appIdをセットする
     * 
     * @param appId appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * appUrlをセットする
     * 
     * @param appUrl appUrl
     */
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * contentIdをセットする
     * 
     * @param contentId contentId
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * ダウンロード対象ファイルのディレクトリを設定する
     * 
     * @param downloadDirPath ダウンロード対象ファイルのディレクトリ
     */
    public void setDownloadDirPath(String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
    }

    /**
     * ファイル名をセットする
     * 
     * @param fileName ファイル名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * IDをセットする
     * 
     * @param id ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * ライセンス uidをセットする
     * 
     * @param licenseUID ライセンス uid
     */
    public void setLicenseUID(String licenseUID) {
        this.licenseUID = licenseUID;
    }

    /**
     * リスナーをセットする
     * 
     * @param listener リスナー
     */
    public void setListener(DownloadRequestListener listener) {
        this.listener = listener;
    }

    /**
     * orcoから送られてきたObjectをセットする
     * 
     * @param object Object
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * isOlgをセットする
     * 
     * @param isOlg Olg
     */
    public void setOlg(boolean isOlg) {
        this.isOlg = isOlg;
    }

    /**
     * orcoから送られてきたproductIdセットする
     * 
     * @param productId productId
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * タイトルをセットする
     * 
     * @param title タイトル
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * isUpdExtをセットする
     * 
     * @param isUpdExt updExt
     */
    public void setUpdExt(boolean isUpdExt) {
        this.isUpdExt = isUpdExt;
    }

    /**
     * ダウンロード対象のURLを設定する
     * 
     * @param url ダウンロード対象のURL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 処理結果を通知するリスナー
     */
    public interface DownloadRequestListener {
        /**
         * ダウンロードに失敗した
         * 
         * @param req ダウンロード要求
         */
        public void downloadFailed(DownloadRequest req);

        /**
         * ダウンロードに成功した
         * 
         * @param req ダウンロード要求
         */
        public void downloadSuccess(DownloadRequest req);
    }
}
