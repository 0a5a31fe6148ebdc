/*
 * Pairs a shown name with a numeric id, both fixed in the constructor since there are no setters.
 */
package fr.landato.sleep.entity;

/**
 * A country of the profile list: its shown name and its server id (1 English, 2 France).
 */
public class CountryEntity {

    private String name;
    private int id;

    public CountryEntity(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
