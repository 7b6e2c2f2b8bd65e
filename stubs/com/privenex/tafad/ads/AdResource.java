// Stand-in for the maker's ads client: one ad.
package com.privenex.tafad.ads;

public class AdResource {
}
