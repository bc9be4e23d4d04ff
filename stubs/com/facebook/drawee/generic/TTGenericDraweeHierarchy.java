// Stand-in for the maker's addition to Fresco's drawee: a GenericDraweeHierarchy built from a builder in code.
package com.facebook.drawee.generic;

public class TTGenericDraweeHierarchy extends GenericDraweeHierarchy {

    public TTGenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        super(builder);
    }
}
