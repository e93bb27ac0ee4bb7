/*
 * A plain stand-in for Yandex AppMetrica 3.x (com.yandex.metrica), written for this project from
 * its callers, with only the members the code calls.
 */
package com.yandex.metrica;

import java.util.Currency;

public class Revenue {

  public final double price;
  public final Currency currency;

  Revenue(double price, Currency currency) {
    this.price = price;
    this.currency = currency;
  }

  public static Builder newBuilder(double price, Currency currency) {
    return new Builder(price, currency);
  }

  public static class Builder {

    private final double price;
    private final Currency currency;

    Builder(double price, Currency currency) {
      this.price = price;
      this.currency = currency;
    }

    public Revenue build() {
      return new Revenue(price, currency);
    }
  }
}
