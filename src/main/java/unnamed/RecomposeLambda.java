/*
 * Two-argument ko1 that calls gc0.a when caseId is 0 and cu6.b otherwise, passing the stored
 * subject and content, the composer and adjusted flags, then returns UnitValue.a.
 */
package unnamed;

public final class RecomposeLambda implements ko1 {
   public final int caseId;
   public final br4 subject;
   public final vd0 content;
   public final int changed;

   public RecomposeLambda(br4 subject, vd0 content, int changed, int caseId) {
      this.caseId = caseId;
      this.subject = subject;
      this.content = content;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changedArg) {
      int caseId = this.caseId;
      UnitValue unit = UnitValue.a;
      int changed = this.changed;
      vd0 content = this.content;
      br4 subject = this.subject;
      af0 composerArg = (af0)composer;
      switch(caseId) {
      case 0:
         // OR with 1 sets the low bit before ui8.D converts the flags; for example, changed 6
         // becomes 7.
         gc0.a(subject, content, composerArg, ui8.D(changed | 1));
         return unit;
      default:
         cu6.b(subject, content, composerArg, ui8.D(changed | 1));
         return unit;
      }
   }
}
