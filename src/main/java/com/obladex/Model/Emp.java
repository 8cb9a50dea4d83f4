package com.obladex.Model;

/**
 * One offer (company, formatted price, logo URL) or one description row (date/title, text).
 */
public class Emp {

    private String companyName;
    private String price;
    private String image;

    public Emp() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
