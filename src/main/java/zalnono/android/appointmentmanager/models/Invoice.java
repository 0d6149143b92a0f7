/*
 * Holds one invoice's data as plain fields, each with a getter and setter, so callers fill it
 * field by field and read it back later. No method here computes, validates or converts anything.
 * Amounts, tax and discount are stored as Strings, so callers do any arithmetic or formatting. The
 * date is stored both as a long and as preformatted text, and callers must keep the two consistent
 * themselves.
 */
package zalnono.android.appointmentmanager.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Invoice
{
private int invoiceId;
private String businessName;
private String customerName;
/**
 * The money values from subTotal to invoiceTotal are Strings, not numbers; nothing here parses
 * them, so an empty or malformed value is stored and returned unchanged.
 */
private String subTotal;
private String taxType;
private String taxPercent;
private String discountAmount;
private String invoiceTotal;
private String invoiceTotalInWords;
private String termsAndConditions;
private int invoiceNumber;
/**
 * An int code whose values are not defined in this class; it is stored as given and reads 0 until
 * set.
 */
private int discountType;
/**
 * invoiceDate and invoiceDateFormatted are independent fields, and setting one leaves the other
 * unchanged.
 */
private long invoiceDate;
private ArrayList<InvoiceItem> invoiceItemsList;
private String emailId;
/**
 * The Bitmap is held directly on the model, so each Invoice keeps a reference to it while the
 * Invoice is reachable.
 */
private Bitmap businessLogo;
private String invoiceDateFormatted;
private String taxAmount;
private String createdUpdatedTime;
private int invoiceStatus;
private String actualDiscountToShow;
private boolean isSelected;

public int getInvoiceId()
{
	return invoiceId;
}

public void setInvoiceId(int invoiceId)
{
	this.invoiceId = invoiceId;
}

public String getBusinessName()
{
	return businessName;
}

public void setBusinessName(String businessName)
{
	this.businessName = businessName;
}

public String getCustomerName()
{
	return customerName;
}

public void setCustomerName(String customerName)
{
	this.customerName = customerName;
}

public String getSubTotal()
{
	return subTotal;
}

public void setSubTotal(String subTotal)
{
	this.subTotal = subTotal;
}

public String getTaxType()
{
	return taxType;
}

public void setTaxType(String taxType)
{
	this.taxType = taxType;
}

public String getTaxPercent()
{
	return taxPercent;
}

public void setTaxPercent(String taxPercent)
{
	this.taxPercent = taxPercent;
}

public String getDiscountAmount()
{
	return discountAmount;
}

public void setDiscountAmount(String discountAmount)
{
	this.discountAmount = discountAmount;
}

public String getInvoiceTotal()
{
	return invoiceTotal;
}

public void setInvoiceTotal(String invoiceTotal)
{
	this.invoiceTotal = invoiceTotal;
}

public String getInvoiceTotalInWords()
{
	return invoiceTotalInWords;
}

public void setInvoiceTotalInWords(String invoiceTotalInWords)
{
	this.invoiceTotalInWords = invoiceTotalInWords;
}

public String getTermsAndConditions()
{
	return termsAndConditions;
}

public void setTermsAndConditions(String termsAndConditions)
{
	this.termsAndConditions = termsAndConditions;
}

public int getInvoiceNumber()
{
	return invoiceNumber;
}

public void setInvoiceNumber(int invoiceNumber)
{
	this.invoiceNumber = invoiceNumber;
}

public int getDiscountType()
{
	return discountType;
}

public void setDiscountType(int discountType)
{
	this.discountType = discountType;
}

public long getInvoiceDate()
{
	return invoiceDate;
}

public void setInvoiceDate(long invoiceDate)
{
	this.invoiceDate = invoiceDate;
}

public ArrayList<InvoiceItem> getInvoiceItemsList()
{
	// Returns the stored list itself, so a caller's changes to it show up in this Invoice; it is
	// null until setInvoiceItemsList is called.
	return invoiceItemsList;
}

public void setInvoiceItemsList(ArrayList<InvoiceItem> invoiceItemsList)
{
	// Keeps the caller's list by reference rather than copying it.
	this.invoiceItemsList = invoiceItemsList;
}

public String getEmailId()
{
	return emailId;
}

public void setEmailId(String emailId)
{
	this.emailId = emailId;
}

public Bitmap getBusinessLogo()
{
	return businessLogo;
}

public void setBusinessLogo(Bitmap businessLogo)
{
	this.businessLogo = businessLogo;
}

public String getInvoiceDateFormatted()
{
	return invoiceDateFormatted;
}

public void setInvoiceDateFormatted(String invoiceDateFormatted)
{
	this.invoiceDateFormatted = invoiceDateFormatted;
}

public String getTaxAmount()
{
	return taxAmount;
}

public void setTaxAmount(String taxAmount)
{
	this.taxAmount = taxAmount;
}

public String getCreatedUpdatedTime()
{
	return createdUpdatedTime;
}

public void setCreatedUpdatedTime(String createdUpdatedTime)
{
	this.createdUpdatedTime = createdUpdatedTime;
}

public int getInvoiceStatus()
{
	return invoiceStatus;
}

public void setInvoiceStatus(int invoiceStatus)
{
	this.invoiceStatus = invoiceStatus;
}

public String getActualDiscountToShow()
{
	return actualDiscountToShow;
}

public void setActualDiscountToShow(String actualDiscountToShow)
{
	this.actualDiscountToShow = actualDiscountToShow;
}

public boolean isSelected() {
	return isSelected;
}

public void setSelected(boolean isSelected) {
	// The selection flag sits beside the invoice data, starts false and changes only through this
	// setter.
	this.isSelected = isSelected;
}


}
