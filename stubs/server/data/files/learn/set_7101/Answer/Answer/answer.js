// The answer pages of the paper: once a page has loaded the app hands it the part's score
// (setScore), each question's score (setScoreAnswer) and, for a passage read aloud, its scores by
// dimension; the page hands back the passage for the app to colour and plays the student's
// recording through webInteraction. The functions the app injects itself use this little of jQuery.
function $(s) {
    var els = typeof s === 'string' ? [].slice.call(document.querySelectorAll(s)) : [s];
    return {
        length: els.length,
        css: function (k, v) { els.forEach(function (e) { e.style[k] = v; }); return this; },
        html: function (h) { els.forEach(function (e) { e.innerHTML = h; }); return this; },
        empty: function () { return this.html(''); },
        each: function (f) { els.forEach(function (e, i) { f.call(e, i, e); }); return this; },
        attr: function (k) { return els.length ? els[0].getAttribute(k) : undefined; }
    };
}
function setScore(max, score) { document.getElementById('top_score').innerText = '得分: ' + score + ' / ' + max; }
function setScoreAnswer(list) {
    (list || []).forEach(function (a) {
        var el = document.getElementById('score_' + a.number);
        if (el) el.innerText = '你的得分: ' + a.score + ' / ' + a.all_score;
    });
}
function setDwdContainer(show) { $('.dwd_score').css('display', show ? 'block' : 'none'); }
function setScoreDetail(accuracy, fluency, integrity, standard) {
    var text = '准确度 ' + accuracy + '  流利度 ' + fluency + '  完整度 ' + integrity;
    $('.dwd_score').html(standard === undefined ? text : text + '  标准度 ' + standard);
}
function getReadingAloud() {
    var el = document.querySelector('.recordText_con');
    if (el && window.webInteraction) window.webInteraction.getReadingAloudContent(el.innerText);
}
function setReadingAloud(content) { $('.test_con .recordText_con').html(content); }
function playRecord(id) { if (window.webInteraction) window.webInteraction.playRecordAudio(id, id); }
// The student's recordings have expired: their play buttons go.
function reset_mkButtonView(cls) { $('.' + cls).css('display', 'none'); }
function reset_gifToPng() { reset_mkButtonView('my_record'); }
