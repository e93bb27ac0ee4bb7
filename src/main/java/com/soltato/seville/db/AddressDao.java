/*
 * Declares the full-text address lookup that AddressDaoImpl runs against the database.
 */
package com.soltato.seville.db;

import java.util.List;

public
interface AddressDao {
    List<Address> searchAddresses(String[] queries);
}
