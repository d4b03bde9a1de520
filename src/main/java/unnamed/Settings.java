package unnamed;

public interface Settings extends Persistable, TextCallback {
    void    setHeader(String name, String value);
    String  getHeader(String name, String value);

    void    setMode(int resourceLocation);
    int     getMode();

    void    setUrl(String newUrl);
    String  getUrl();

    void    setAttempts(int uploadTries);
    int     getAttempts();

    void    setTimeout(int socketTimeout);
    int     getTimeout();

    void    setMaxAttempts(int maxUploadTries);
    int     getMaxAttempts();

    int     getSize();

    void    setPayload(String requestPayload);
    String  getPayload();

    String  getCharset();

    int     getCacheSize();
    int     getPageCount();
    int     getChunkSize();
    int     getOffset();
    int     getLimit();
    int     getFlags();

    void    setSize(int requestSize);

    int     getDepth();
}
