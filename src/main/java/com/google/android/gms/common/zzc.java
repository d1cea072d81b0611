package com.google.android.gms.common;

class zzc {
    // First entry of each group (two from zzi and zzbp).
    static final zza[] a = new zza[]{zzbk.a[0], zzbl.a[0], zzbe.a[0], zzs.a[0], zzah.a[0], zzo.a[0], zzbf.a[0], zzam.a[0], zzr.a[0], zzp.a[0], zzbd.a[0], zzax.a[0], zzbh.a[0], zzaa.a[0], zzaw.a[0], zzbi.a[0], zzca.a[0], zzal.a[0], zzbv.a[0], zzbw.a[0], zzbs.a[0], zzag.a[0], zzaq.a[0], zzao.a[0], zzap.a[0], zzbu.a[0], zzf.a[0], zzae.a[0], zzaf.a[0], zzbb.a[0], zzat.a[0], zzi.a[0], zzi.a[1], zzab.a[0], zzz.a[0], zzg.a[0], zzd.a[0], zzbz.a[0], zzas.a[0], zzbp.a[0], zzbp.a[1], zzan.a[0], zzar.a[0], zzad.a[0], zzu.a[0], zzak.a[0], zzx.a[0], zzav.a[0], zzbx.a[0], zzby.a[0], zzba.a[0], zzbj.a[0], zzcb.a[0], zzbn.a[0], zzbg.a[0], zzaz.a[0], zzt.a[0], zzai.a[0], zzbm.a[0], zzj.a[0], zzw.a[0], zzaj.a[0], zzbc.a[0], zzbo.a[0], zzk.a[0], zzac.a[0], zzau.a[0], zzbt.a[0], zzy.a[0], zze.a[0], zzbr.a[0], zzh.a[0], zzay.a[0], zzbq.a[0], zzn.a[0], zzq.a[0], zzm.a[0], zzv.a[0]};
    // Every entry of every group, in group order.
    static final zza[] b = zzc.a(new zza[][]{zzbk.a, zzbl.a, zzl.a, zzbe.a, zzs.a, zzah.a, zzo.a, zzbf.a, zzam.a, zzr.a, zzp.a, zzbd.a, zzax.a, zzbh.a, zzaa.a, zzaw.a, zzbi.a, zzca.a, zzal.a, zzbv.a, zzbw.a, zzbs.a, zzag.a, zzaq.a, zzao.a, zzap.a, zzbu.a, zzf.a, zzae.a, zzaf.a, zzbb.a, zzat.a, zzi.a, zzab.a, zzz.a, zzg.a, zzd.a, zzbz.a, zzas.a, zzbp.a, zzan.a, zzar.a, zzad.a, zzu.a, zzak.a, zzx.a, zzav.a, zzbx.a, zzby.a, zzba.a, zzbj.a, zzcb.a, zzbn.a, zzbg.a, zzaz.a, zzt.a, zzai.a, zzbm.a, zzj.a, zzw.a, zzaj.a, zzbc.a, zzbo.a, zzk.a, zzac.a, zzau.a, zzbt.a, zzy.a, zze.a, zzbr.a, zzh.a, zzay.a, zzbq.a, zzn.a, zzq.a, zzm.a, zzv.a});

    // Concatenates the given arrays in order into one new array.
    static zza[] a(zza[] ... arrays) {
        // The total is summed first so the result is allocated once at its exact size. No
        // arguments, or only empty arrays, give a zero-length array, and a null inner array throws
        // NullPointerException.
        int total = 0;
        for (zza[] array : arrays) {
            total += array.length;
        }
        zza[] result = new zza[total];
        int index = 0;
        for (zza[] array : arrays) {
            // Entries keep argument order and the same references. For example, groups of 2 and 3
            // entries fill indexes 0 to 1, then 2 to 4.
            for (zza entry : array) {
                result[index] = entry;
                ++index;
            }
        }
        return result;
    }
}
