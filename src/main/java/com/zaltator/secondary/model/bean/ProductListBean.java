/*
 * Holds the product list of a reply; getProduct returns the field as is, so it is null when the
 * reply carries none.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.util.List;

/**
 * The e-card products on sale for a resource.
 */
public class ProductListBean extends BaseRespone {
    private List<Product> product;

    public List<Product> getProduct() {
        return product;
    }

    public static class Product {
        private String id;

        public String getId() {
            return id;
        }
    }
}
