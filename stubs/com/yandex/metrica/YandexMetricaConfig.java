/*
 * A plain stand-in for Yandex AppMetrica 3.x (com.yandex.metrica), written for this project from
 * its callers, with only the members the code calls.
 */
package com.yandex.metrica;

public class YandexMetricaConfig {

  YandexMetricaConfig() {
  }

  public static Builder newConfigBuilder(String apiKey) {
    return new Builder();
  }

  public static class Builder {

    Builder() {
    }

    public YandexMetricaConfig build() {
      return new YandexMetricaConfig();
    }
  }
}
