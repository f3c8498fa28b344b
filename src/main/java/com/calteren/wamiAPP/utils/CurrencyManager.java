/*
 * Pairs each supported currency with its printed symbol. getAppCurrencySymbol asks the General
 * application object which currency is set, so the application context must be a General.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;

import settings.General;

/**
 * The currency of the app's prices.
 */
public class CurrencyManager {

	public enum Currency {
		EUR("\u20ac"), USD("$"), GBP("\u00a3");

		private final String symbol;

		Currency(String symbol) {
			this.symbol = symbol;
		}

		public String getSymbol() {
			return symbol;
		}
	}

	public static String getAppCurrencySymbol(Context context) {
		return ((General) context.getApplicationContext()).getCurrency().getSymbol();
	}
}
