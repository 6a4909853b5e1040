/*
 * Immutable value object pairing a billing SkuDetails with its product id, price and currency code
 * strings. The constructor rejects null for any of the four through Kotlin's parameter checks.
 * equals, hashCode and toString all use the same four fields, so two instances are interchangeable
 * as map keys or set members exactly when every field matches.
 */
package unnamed;

import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.Intrinsics;

public final class DaoProduct {
    public final String productId;
    public final String priceOfProduct;
    public final String currencyCode;
    public final SkuDetails skuDetails;

    public DaoProduct(String productId, String priceOfProduct, String currencyCode, SkuDetails skuDetails) {
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(priceOfProduct, "priceOfProduct");
        Intrinsics.checkNotNullParameter(currencyCode, "currencyCode");
        Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
        this.productId = productId;
        this.priceOfProduct = priceOfProduct;
        this.currencyCode = currencyCode;
        this.skuDetails = skuDetails;
    }

    public final String getPriceOfProduct() {
        return this.priceOfProduct;
    }

    public final String getProductId() {
        return this.productId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DaoProduct) {
                DaoProduct daoProduct = (DaoProduct) obj;
                // Fields are compared with Intrinsics.areEqual, which treats two nulls as equal
                // and otherwise uses equals.
                if (Intrinsics.areEqual(this.productId, daoProduct.productId) && Intrinsics.areEqual(this.priceOfProduct, daoProduct.priceOfProduct) && Intrinsics.areEqual(this.currencyCode, daoProduct.currencyCode) && Intrinsics.areEqual(this.skuDetails, daoProduct.skuDetails)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the four fields with a multiplier of 31, counting null as 0 and letting int
        // overflow wrap. If every field hashed to 1, the result would be ((1*31+1)*31+1)*31+1 =
        // 30784.
        String productId = this.productId;
        int i = 0;
        int hashCode = (productId != null ? productId.hashCode() : 0) * 31;
        String priceOfProduct = this.priceOfProduct;
        int hashCode2 = (hashCode + (priceOfProduct != null ? priceOfProduct.hashCode() : 0)) * 31;
        String currencyCode = this.currencyCode;
        int hashCode3 = (hashCode2 + (currencyCode != null ? currencyCode.hashCode() : 0)) * 31;
        SkuDetails skuDetails2 = this.skuDetails;
        if (skuDetails2 != null) {
            i = skuDetails2.hashCode();
        }
        return hashCode3 + i;
    }

    @Override
    public String toString() {
        return "DaoProducts(productId=" + this.productId + ", priceOfProduct=" + this.priceOfProduct + ", currencyCode=" + this.currencyCode + ", skuDetails=" + this.skuDetails + ")";
    }
}
