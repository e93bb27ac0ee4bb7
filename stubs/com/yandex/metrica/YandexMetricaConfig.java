/*
 * A plain stand-in for Yandex AppMetrica 3.x (com.yandex.metrica), written for this project from
 * its callers, with only the members the code calls.
 */
package com.yandex.metrica;

public class YandexMetricaConfig {

  public final String apiKey;

  YandexMetricaConfig(String apiKey) {
    this.apiKey = apiKey;
  }

  public static Builder newConfigBuilder(String apiKey) {
    return new Builder(apiKey);
  }

  public static class Builder {

    private final String apiKey;

    Builder(String apiKey) {
      this.apiKey = apiKey;
    }

    public YandexMetricaConfig build() {
      return new YandexMetricaConfig(apiKey);
    }
  }
}
