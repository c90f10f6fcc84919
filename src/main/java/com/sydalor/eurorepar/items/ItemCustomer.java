/*
 * Keeps a customer's details (type, name, INN, KPP, VAT exemption flag, personal name parts,
 * birthday, gender, email and phone) as twelve strings. itemToString joins them with
 * "ItemCustomer" in a fixed order, and the string constructor splits that text back into the same
 * order, so a customer survives a round trip through one string. Any value that itself contains
 * "ItemCustomer" adds a part and moves every later field one slot.
 */
package com.sydalor.eurorepar.items;

public class ItemCustomer {

    public String TypeCustomer = "Значение по умолчанию";
    public String CustomerName = "Значение по умолчанию";
    public String INN = "Значение по умолчанию";
    public String KPP = "Значение по умолчанию";
    public String ExemptFromVAT = "Значение по умолчанию";
    public String Name = "Значение по умолчанию";
    public String MiddleName = "Значение по умолчанию";
    public String LastName = "Значение по умолчанию";
    public String Birthday = "Значение по умолчанию";
    public String Gender = "Значение по умолчанию";
    public String Email = "Значение по умолчанию";
    public String PhoneNumber = "Значение по умолчанию";

    /**
     * Index order must stay in step with itemToString. For example, an empty PhoneNumber is
     * kept by split as an empty part, so all twelve parts come back and each field is filled.
     */
    public ItemCustomer(String s){

        try{
            String[] ss = s.split("ItemCustomer", -1);

            TypeCustomer = ss[0];
            CustomerName = ss[1];
            INN = ss[2];
            KPP = ss[3];
            ExemptFromVAT = ss[4];
            Name = ss[5];
            MiddleName = ss[6];
            LastName = ss[7];
            Birthday = ss[8];
            Gender = ss[9];
            Email = ss[10];
            PhoneNumber = ss[11];
        }
        catch (Exception e){
            // A null s or fewer than twelve parts ends up here; every field, including those
            // already copied from ss, is put back to the default text.
            e.printStackTrace();

            TypeCustomer = "Значение по умолчанию";
            CustomerName = "Значение по умолчанию";
            INN = "Значение по умолчанию";
            KPP = "Значение по умолчанию";
            ExemptFromVAT = "Значение по умолчанию";
            Name = "Значение по умолчанию";
            MiddleName = "Значение по умолчанию";
            LastName = "Значение по умолчанию";
            Birthday = "Значение по умолчанию";
            Gender = "Значение по умолчанию";
            Email = "Значение по умолчанию";
            PhoneNumber = "Значение по умолчанию";
        }

    }

    /**
     * Parameter order matches the split order, so rebuilding from another customer's fields in
     * this order gives the same itemToString result; the ExemptFromVat parameter is stored in the
     * ExemptFromVAT field.
     */
    public ItemCustomer(String TypeCustomer, String CustomerName, String INN, String KPP, String ExemptFromVat, String Name, String MiddleName, String LastName, String Birthday, String Gender, String Email, String PhoneNumber){

        this.TypeCustomer = TypeCustomer;
        this.CustomerName = CustomerName;
        this.INN = INN;
        this.KPP = KPP;
        this.ExemptFromVAT = ExemptFromVat;
        this.Name = Name;
        this.MiddleName = MiddleName;
        this.LastName = LastName;
        this.Birthday = Birthday;
        this.Gender = Gender;
        this.Email = Email;
        this.PhoneNumber = PhoneNumber;
    }

    public String itemToString(){
        // Eleven separators for twelve fields; an unset field still emits its default text, and a
        // null field emits "null", which reads back as the string "null".
        return TypeCustomer + "ItemCustomer" + CustomerName + "ItemCustomer" + INN + "ItemCustomer" + KPP + "ItemCustomer" +
                ExemptFromVAT + "ItemCustomer" + Name + "ItemCustomer" + MiddleName + "ItemCustomer" + LastName +
                "ItemCustomer" + Birthday + "ItemCustomer" + Gender + "ItemCustomer" + Email + "ItemCustomer" + PhoneNumber;
    }

}
