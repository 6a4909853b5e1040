package unnamed;

import com.android.billingclient.api.SkuDetails;

public final class DaoProduct {
    public final String productId;
    public final String priceOfProduct;
    public final String currencyCode;
    public final SkuDetails skuDetails;

    public DaoProduct(String productId, String priceOfProduct, String currencyCode, SkuDetails skuDetails) {
        Checks.checkParameterNotNull(productId, "productId");
        Checks.checkParameterNotNull(priceOfProduct, "priceOfProduct");
        Checks.checkParameterNotNull(currencyCode, "currencyCode");
        Checks.checkParameterNotNull(skuDetails, "skuDetails");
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
                if (Checks.areEqual(this.productId, daoProduct.productId) && Checks.areEqual(this.priceOfProduct, daoProduct.priceOfProduct) && Checks.areEqual(this.currencyCode, daoProduct.currencyCode) && Checks.areEqual(this.skuDetails, daoProduct.skuDetails)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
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
