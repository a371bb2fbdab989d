package com.dravivik.util.midi;

import javax.sound.midi.MidiDevice;

/**
 * Фабрика для создания MIDI-менеджеров.
 */
public interface MidiFactory {

	/**
	 * Возвращает информацию о MIDI устройствах.
	 */
	public MidiDevice.Info[] getMidiDeviceInfo();

	/**
	 * Обновляет массив сведений об устройствах MIDI.
	 */
	public void refreshMidiDeviceInfo();

    /**
     * Создает MIDI-менеджер.
     */
    public MidiManager createMidiManager();
    
}
