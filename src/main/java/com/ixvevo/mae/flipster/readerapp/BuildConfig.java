package com.ixvevo.mae.flipster.readerapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvevo.mae.flipster.readerapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 2006000034;
  public static final String VERSION_NAME = "3.5.4";
  public static final String APP_ENVIRONMENT = "Production";
  public static final String BOOTSTRAP_ENDPOINT = "https://catalog.example/api/mobile/v1/MetadataWithTokenAuth/";
  public static final String AUTHORIZATION_ENDPOINT = "https://service.example/NativeApp/AuthorizationByToken/";
  public static final int HOLDINGS_CACHE = 10800;
  public static final String HOLDINGS_ENDPOINT = "https://catalog.example/api/mobile/v2/GetCurrentIssueHoldings/";
  public static final String EDITORIAL_BOOTSTRAP_ENDPOINT = "https://service.example/NativeApp/FetchEditorialTextUrlsByEdition/";
  public static final String MORE_ISSUES_ENDPOINT = "https://catalog.example/api/mobile/v1/backissues/";
  public static final String NO_AUTH_BOOTSTRAP_ENDPOINT = "https://service.example/NativeApp/metadata/";
  public static final String CHECKOUT_INFORMATION_ENDPOINT = "https://catalog.example/api/mobile/v1/OfflineCheckoutByCuid/";
  public static final String FIND_MY_LIBRARY_BY_LOCATION_ENDPOINT = "https://catalog.example/api/libraries/search/location";
  public static final String LIBRARIES_ENDPOINT = "https://catalog.example/api/libraries/search";
  public static final String GTM_CONTAINER_ID = "GTM-PLACEHOLDER";
}
