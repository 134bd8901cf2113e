// Stand-in for the MSA OAID library interface com.bun.miitmdid.interfaces.IdSupplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
