/*
 * Holds one product from app.json, mostly as the strings given there, plus a price and a purchased
 * flag that are set later. It also holds the items the product unlocks, keyed by child id.
 * includesItem decides whether owning the product unlocks a given item. It checks the items listed
 * directly and, for items that are not videos, looks into the shared tab map for a tab with that
 * id.
 */
package com.brideno.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-app product (a video, a rental, a bundle or a VHX product) and the items it unlocks.
 */
public class Product {

    private String productId;
    private String productType;
    private String sourceProductId;
    private String isIndividualPurchase;
    private String readyForSale;
    private String rentalDays;
    /**
     * Not read from app.json; it stays null until setPrice is called.
     */
    private String price;
    /**
     * Starts false and is only changed through setPurchased.
     */
    private Boolean purchased = false;
    private Map<String, ProductItem> productItems = new HashMap<>();

    public boolean isSubscription() {
        // The constant comes first, so a null type counts as not a subscription.
        return "subscription".equals(productType);
    }

    /**
     * True when the item is one of this product's items, or inside one of its tabs or collections.
     */
    public boolean includesItem(String itemType, String itemId) {
        for (ProductItem item : productItems.values()) {
            // A direct match needs both the same type and the same id.
            if (item.getType().equals(itemType) && item.getChildId().equals(itemId)) {
                return true;
            }
            // An item that is not a video is looked up as a tab. For example, an item of type
            // "tab" with id "t1" unlocks video "v1" when tab t1 includes it.
            Tab tab = LVATabUtilities.vidAppTabs.get(item.getChildId());
            if (!item.getType().equals("video") && tab != null && tab.includesItem(itemType, itemId, true)) {
                return true;
            }
        }
        // A product with no items includes nothing.
        return false;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSourceProductId() {
        return sourceProductId;
    }

    public void setSourceProductId(String sourceProductId) {
        this.sourceProductId = sourceProductId;
    }

    public String getIsIndividualPurchase() {
        return isIndividualPurchase;
    }

    public void setIsIndividualPurchase(String isIndividualPurchase) {
        this.isIndividualPurchase = isIndividualPurchase;
    }

    public String getReadyForSale() {
        return readyForSale;
    }

    public void setReadyForSale(String readyForSale) {
        this.readyForSale = readyForSale;
    }

    public String getRentalDays() {
        return rentalDays;
    }

    public void setRentalDays(String rentalDays) {
        this.rentalDays = rentalDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(Boolean purchased) {
        this.purchased = purchased;
    }

    public Map<String, ProductItem> getProductItems() {
        return productItems;
    }
}
