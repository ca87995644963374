package com.zalbenor.common.utils;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * MP3 encoder with LAME's C calls, on the pure-Java port. One encoder at a time (static state).
 */
public class LameUtil {
    private static Lame lame;
    private static LameGlobalFlags flags;

    public static void init(int inSampleRate, int channels, int outSampleRate, int kbps, int quality) {
        // The modules are wired to each other the way the port's own encoder wires them.
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        flags = lame.lame_init();
        flags.in_samplerate = inSampleRate;
        flags.num_channels = channels;
        flags.out_samplerate = outSampleRate;
        flags.brate = kbps;
        flags.quality = quality;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);
    }

    /**
     * Encodes samples per channel (mono passes the same array twice) and returns the MP3 bytes
     * written to mp3buf, or a negative error code, as LAME does, while no encoder is initialised.
     */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (lame == null) return -3;
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            // The int call takes samples in the top 16 bits.
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        return lame.lame_encode_buffer_int(flags, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    public static int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    public static void close() {
        lame.lame_close(flags);
        lame = null;
        flags = null;
    }
}
