package com.briroto.android.briroto.components;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ThemeHelperKt;

import unnamed.ab3;
import unnamed.af0;
import unnamed.al;
import unnamed.an0;
import unnamed.at4;
import unnamed.b18;
import unnamed.bb0;
import unnamed.bk5;
import unnamed.cb0;
import unnamed.cs4;
import unnamed.ef;
import unnamed.fl4;
import unnamed.fv8;
import unnamed.g32;
import unnamed.gu1;
import unnamed.h32;
import unnamed.h78;
import unnamed.i31;
import unnamed.ig;
import unnamed.ij8;
import unnamed.jb0;
import unnamed.jw2;
import unnamed.ke;
import unnamed.kp3;
import unnamed.ky1;
import unnamed.l4;
import unnamed.lb0;
import unnamed.le1;
import unnamed.lw3;
import unnamed.m15;
import unnamed.mq1;
import unnamed.mz;
import unnamed.ng4;
import unnamed.o05;
import unnamed.of4;
import unnamed.ow3;
import unnamed.ox1;
import unnamed.p05;
import unnamed.qa2;
import unnamed.ql0;
import unnamed.s49;
import unnamed.s8;
import unnamed.su8;
import unnamed.te0;
import unnamed.tp1;
import unnamed.ue0;
import unnamed.ui8;
import unnamed.un1;
import unnamed.va0;
import unnamed.vs2;
import unnamed.w46;
import unnamed.wn1;
import unnamed.xc;
import unnamed.xx3;
import unnamed.yb4;
import unnamed.ys2;
import unnamed.yw;
import unnamed.yx3;
import unnamed.ze0;

public final class SwitchSettingViewKt {
   /**
    * Composable row for one switch setting: a title that can be tapped, a switch, and info text
    * that shows while the item is expanded.
    */
   public static final void SwitchSetting(SettingItem item, wn1 onCheckedChange, un1 onClick, af0 $composer, int $changed) {
      tp1 composer = (tp1) $composer;
      composer.Y(2002934153);
      int dirty;
      // Each parameter has its own bits in $changed. When the caller leaves them at 0, they are
      // filled in from a check on the argument: item uses 2 or 4, onCheckedChange 16 or 32,
      // onClick 128 or 256.
      if (($changed & 6) == 0) {
         dirty = (composer.h(item) ? 4 : 2) | $changed;
      } else {
         dirty = $changed;
      }
      if (($changed & 0x30) == 0) {
         dirty |= composer.h(onCheckedChange) ? 32 : 16;
      }
      if (($changed & 0x180) == 0) {
         dirty |= composer.h(onClick) ? 256 : 128;
      }
      // The second argument is false only when dirty masked by 0x93 is exactly 146. If all three
      // arguments report the lower value and the low bit is clear, dirty is 2|16|128 = 146 and the
      // check gets false. If item reports 4, dirty is 148, 148 & 0x93 = 144, and the check gets
      // true.
      if (composer.O(dirty & 1, (dirty & 0x93) != 146)) {
         // The icon is rotated while the item is expanded
         float targetRotation = item.isExpanded() ? 90.0F : 0.0F;
         of4 defaultSpec = ef.a;
         composer.W(1144115775);
         boolean specChanged = composer.c(0.01F);
         Object cachedSpec = composer.L();
         fv8 empty = ze0.a;
         // The rotation spec is built and stored only when this slot has nothing cached or the
         // check on 0.01F reports a change.
         if (specChanged || cachedSpec == empty) {
            cachedSpec = b18.M(3, 0.01F);
            composer.g0(cachedSpec);
         }
         of4 rotationSpec = (of4) cachedSpec;
         composer.p(false);
         ng4 rotation = ef.b(targetRotation, s49.d, rotationSpec, null, "rotation", composer, 24576, 0);
         Object cachedInteraction = composer.L();
         jw2 interactionSource = (jw2) (cachedInteraction == empty ? ql0.g(composer) : cachedInteraction);
         le1 fillModifier = yb4.a;
         ys2 columnModifier = yb4.d(ij8.M(fillModifier, 20.0F, 8.0F), 30.0F, 2);
         lb0 columnMeasurePolicy = jb0.a(al.b, gu1.n, composer, 0);
         int columnKeyHash = Long.hashCode(composer.T);
         ab3 columnLocals = composer.l();
         ys2 columnMaterialized = h32.t(composer, columnModifier);
         ue0.v0.getClass();
         i31 constructor = te0.b;
         // The column, the header row and the title row each go through this same sequence. Keep
         // the order: measure policy, locals, composite key hash, then modifier.
         composer.a0();
         if (composer.S) {
            composer.k(constructor);
         } else {
            composer.j0();
         }
         ke setMeasurePolicy = te0.g;
         h78.S(composer, setMeasurePolicy, columnMeasurePolicy);
         ke setLocals = te0.f;
         h78.S(composer, setLocals, columnLocals);
         Integer columnKeyHashBoxed = columnKeyHash;
         ke setCompositeKeyHash = te0.j;
         h78.S(composer, setCompositeKeyHash, columnKeyHashBoxed);
         s8 applyCompositeKeyHash = te0.k;
         h78.R(composer, applyCompositeKeyHash);
         ke setModifier = te0.d;
         h78.S(composer, setModifier, columnMaterialized);
         // Header row: clickable title area followed by the switch
         yw centerVertically = gu1.l;
         yx3 headerMeasurePolicy = xx3.a(al.d, centerVertically, composer, 54);
         int headerKeyHash = Long.hashCode(composer.T);
         ab3 headerLocals = composer.l();
         ys2 headerMaterialized = h32.t(composer, fillModifier);
         composer.a0();
         if (composer.S) {
            composer.k(constructor);
         } else {
            composer.j0();
         }
         h78.S(composer, setMeasurePolicy, headerMeasurePolicy);
         h78.S(composer, setLocals, headerLocals);
         ql0.v(headerKeyHash, composer, setCompositeKeyHash, composer, applyCompositeKeyHash);
         h78.S(composer, setModifier, headerMaterialized);
         qa2 weight = new qa2(1.0F, true);
         ow3 role = lw3.b(7);
         // Rebuild the stored click lambda only when onClick's bits in dirty equal 256, or when
         // nothing is cached yet. Otherwise the previous lambda is reused.
         int onClickChanged = (dirty & 0x380) == 256 ? 1 : 0;
         Object cachedOnClick = composer.L();
         if (onClickChanged != 0 || cachedOnClick == empty) {
            cachedOnClick = new va0(13, onClick);
            composer.g0(cachedOnClick);
         }
         ys2 clickableModifier = bk5.p(weight, interactionSource, role, false, null, (un1) cachedOnClick, 28);
         yx3 titleMeasurePolicy = xx3.a(al.a, centerVertically, composer, 48);
         int titleKeyHash = Long.hashCode(composer.T);
         ab3 titleLocals = composer.l();
         ys2 titleMaterialized = h32.t(composer, clickableModifier);
         composer.a0();
         if (composer.S) {
            composer.k(constructor);
         } else {
            composer.j0();
         }
         h78.S(composer, setMeasurePolicy, titleMeasurePolicy);
         h78.S(composer, setLocals, titleLocals);
         ql0.v(titleKeyHash, composer, setCompositeKeyHash, composer, applyCompositeKeyHash);
         h78.S(composer, setModifier, titleMaterialized);
         ky1 icon = w46.s();
         vs2 modifier = vs2.a;
         // The icon reads the animated rotation on every pass, so it follows the angle between 0
         // and 90 degrees.
         ox1.a(icon, null, mz.S(yb4.h(modifier, 16.0F), SwitchSetting$lambda$0(rotation)), ((bb0) composer.j(cb0.a)).f, composer, 48, 0);
         su8.h(composer, yb4.l(modifier, 8.0F));
         String title = an0.F(composer, item.getLocalizedTitleRes());
         at4 titleStyle = ((o05) composer.j(p05.a)).j;
         cs4.b(title, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0), 0L, null, 0L, null, null, 0L,
               0, false, 0, 0, titleStyle, composer, 0, 0, 65530);
         // Closes the title row. The p(true) calls below close the header row and then the column,
         // innermost first, so they must stay matched to the three openings.
         composer.p(true);
         boolean isOn = item.isOn();
         // Same rule as onClick: the stored toggle lambda is rebuilt only when onCheckedChange's
         // bits in dirty equal 32, or when nothing is cached yet.
         int onCheckedChangeChanged = (dirty & 0x70) == 32 ? 1 : 0;
         Object cachedOnCheckedChange = composer.L();
         if (onCheckedChangeChanged != 0 || cachedOnCheckedChange == empty) {
            cachedOnCheckedChange = new mq1(onCheckedChange, 3);
            composer.g0(cachedOnCheckedChange);
         }
         fl4.a(isOn, (wn1) cachedOnCheckedChange, null, false, null, composer, 0);
         composer.p(true);
         // Info text below the header, shown while the item is expanded
         g32.f(item.isExpanded(), null, null, null, null, mz.Q(-272338857, new l4(5, item, onClick), composer), composer, 1572870);
         composer.p(true);
      } else {
         com.briroto.android.briroto.R();
      }
      kp3 scope = composer.r();
      if (scope != null) {
         // The stored lambda calls SwitchSetting again with the same arguments and the original
         // $changed.
         scope.d = new xc(item, onCheckedChange, onClick, $changed, 10);
      }
   }

   private static final float SwitchSetting$lambda$0(ng4 rotation) {
      return ((Number) rotation.getValue()).floatValue();
   }

   /**
    * Public entry points that forward to the private handlers below.
    */
   public static m15 invokeSwitchTap(un1 onClick) {
      return SwitchSetting$lambda$2$0$0$0(onClick);
   }

   public static m15 recomposeSwitchSetting(SettingItem item, wn1 onCheckedChange, un1 onClick, int changed, af0 composer, int force) {
      return SwitchSetting$lambda$3(item, onCheckedChange, onClick, changed, composer, force);
   }

   private static final m15 SwitchSetting$lambda$2$0$0$0(un1 $onClick) {
      $onClick.invoke();
      return m15.a;
   }

   public static m15 invokeSwitchToggle(wn1 onCheckedChange, boolean newValue) {
      return SwitchSetting$lambda$2$0$2$0(onCheckedChange, newValue);
   }

   private static final m15 SwitchSetting$lambda$2$0$2$0(wn1 $onCheckedChange, boolean newValue) {
      $onCheckedChange.invoke(newValue);
      return m15.a;
   }

   public static m15 invokeInfoTap(un1 onClick) {
      return SwitchSetting$lambda$2$1$0$0(onClick);
   }

   public static m15 infoRowContent(SettingItem item, un1 onClick, ig scope, af0 composer, int changed) {
      return SwitchSetting$lambda$2$1(item, onClick, scope, composer, changed);
   }

   private static final m15 SwitchSetting$lambda$2$1(SettingItem $item, un1 $onInfoClick, ig $this$ExpandedContent, af0 $composer, int $changed) {
      // The body runs unless bit 0x10 is set and bit 1 is clear. For example, 16 skips and 17
      // runs.
      boolean shouldCompose = ($changed & 0x11) != 16;
      int force = $changed & 1;
      tp1 composer = (tp1) $composer;
      if (composer.O(force, shouldCompose)) {
         String info = an0.F(composer, $item.getLocalizedInfoRes());
         at4 infoStyle = ((o05) composer.j(p05.a)).k;
         long textColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0);
         ys2 infoModifier = ij8.P(vs2.a, 24.0F, 0.0F, 0.0F, 4.0F, 6);
         // Here the cached click lambda is keyed on a direct check of the handler, not on dirty
         // bits.
         boolean onClickChanged = composer.f($onInfoClick);
         Object cachedOnClick = composer.L();
         if (onClickChanged || cachedOnClick == ze0.a) {
            cachedOnClick = new va0(12, $onInfoClick);
            composer.g0(cachedOnClick);
         }
         cs4.b(info, bk5.q(infoModifier, false, null, (un1) cachedOnClick, 15), textColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
               infoStyle, composer, 0, 0, 65528);
      } else {
         com.briroto.android.briroto.R();
      }
      return m15.a;
   }

   private static final m15 SwitchSetting$lambda$2$1$0$0(un1 $onClick) {
      $onClick.invoke();
      return m15.a;
   }

   private static final m15 SwitchSetting$lambda$3(SettingItem $item, wn1 $onCheckedChange, un1 $onClick, int $$changed, af0 $composer, int $force) {
      // ORs in bit 1, which is the low bit the body's dirty & 1 check reads.
      SwitchSetting($item, $onCheckedChange, $onClick, $composer, ui8.D($$changed | 1));
      return m15.a;
   }
}
