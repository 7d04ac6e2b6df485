package com.bratenor.infra.os.factories;

/**
 * definition of the layout inflater interface
 */
public interface LayoutInflaterItf {
}
