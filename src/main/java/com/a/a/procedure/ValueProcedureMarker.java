package com.a.a.procedure;

/**
 * Marker interface to tag procedure.
 * 
 */
public interface ValueProcedureMarker<VType> {
}
