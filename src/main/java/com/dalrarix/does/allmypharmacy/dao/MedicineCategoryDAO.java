/*
 * Pairs a category id with its name in two package-visible String fields, read and set without
 * checks, so either may be null until set.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set medicine category data
* */
public class MedicineCategoryDAO {
    String categoryId;
    String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
