/*
 * Immutable holder for a single ko1 block reference.
 */
package unnamed;

public final class BlockHolder {
   public final ko1 block;

   public BlockHolder(ko1 block) {
      this.block = block;
   }
}
