package com.jalrario.cdi;

/**
 * Ids of the data-binding variables and bindable properties; 0 stands for every property.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
