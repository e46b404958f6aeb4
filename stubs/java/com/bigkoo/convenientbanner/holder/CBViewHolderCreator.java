// Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner), written for this app's HomeActivity.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each banner page.
 */
public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
