/*
 * Stand-in for Google Play services analytics' Product, which no registry here serves. The app
 * names it only as a type in its list adapters, so it holds nothing.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {
}
