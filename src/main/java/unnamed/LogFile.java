package unnamed;

public interface LogFile {
  Integer getCode();
  Integer getLimit();
  Integer getTimeout();
  Integer getPageSize();
  String  getLabel();
  String  resolve(String url);
}
