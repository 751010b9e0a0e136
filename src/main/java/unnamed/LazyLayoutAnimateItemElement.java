/*
 * Element that carries three animation specs, for fade-in, placement and fade-out, into cc2 nodes.
 * e builds a node with the specs, g copies them onto an existing node, and equals and hashCode
 * compare all three specs by value.
 */
package unnamed;

public final class LazyLayoutAnimateItemElement extends ct2 {
   public final of4 fadeInSpec;
   public final of4 placementSpec;
   public final of4 fadeOutSpec;

   public LazyLayoutAnimateItemElement(of4 fadeInSpec, of4 placementSpec, of4 fadeOutSpec) {
      this.fadeInSpec = fadeInSpec;
      this.placementSpec = placementSpec;
      this.fadeOutSpec = fadeOutSpec;
   }

   @Override
   public final xs2 e() {
      cc2 node = new cc2();
      node.o = this.fadeInSpec;
      node.p = this.placementSpec;
      node.q = this.fadeOutSpec;
      return node;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof LazyLayoutAnimateItemElement) {
            LazyLayoutAnimateItemElement element = (LazyLayoutAnimateItemElement)other;
            // The specs are compared with equals, so separate spec objects that are equal still
            // make the elements equal.
            if (this.fadeInSpec.equals(element.fadeInSpec) && this.placementSpec.equals(element.placementSpec) && this.fadeOutSpec.equals(element.fadeOutSpec)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final void g(xs2 node) {
      cc2 itemNode = (cc2)node;
      itemNode.o = this.fadeInSpec;
      itemNode.p = this.placementSpec;
      itemNode.q = this.fadeOutSpec;
   }

   @Override
   public final int hashCode() {
      // Computes (fadeIn * 31 + placement) * 31 + fadeOut, which matches the fields equals
      // compares.
      return this.fadeOutSpec.hashCode() + (this.placementSpec.hashCode() + this.fadeInSpec.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      return "LazyLayoutAnimateItemElement(fadeInSpec=" + this.fadeInSpec + ", placementSpec=" + this.placementSpec + ", fadeOutSpec=" + this.fadeOutSpec + ')';
   }
}
