package com.melriria.jellyskinformcpe;

/**
 * からのビルド/直後に自動生成されるファイル<br>
 * 手動で編集しないこと.
 */

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melriria.jellyskinformcpe";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
}
