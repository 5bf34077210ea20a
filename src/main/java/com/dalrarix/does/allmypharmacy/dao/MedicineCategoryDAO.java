package com.dalrarix.does.allmypharmacy.dao;

/** A medicine category (Allopathic, Ayurvedic, Homeopathic): its id and name. */
public class MedicineCategoryDAO {
    private String categoryId;
    private String categoryName;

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
